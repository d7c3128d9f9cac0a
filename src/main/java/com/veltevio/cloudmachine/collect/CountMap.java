/*
 * Counts occurrences per key on top of a HashMap of Integer values: a key never incremented reads
 * as 0, and each increment stores the previous count plus one.
 */
package com.veltevio.cloudmachine.collect;

import java.util.HashMap;
import java.util.Iterator;

public class CountMap<K> extends HashMap<K, Integer> {

    public int getCount(K key) {
        return get(key) == null ? 0 : get(key);
    }

    public void increment(K key) {
        if (get(key) == null) {
            put(key, 1);
        } else {
            put(key, get(key) + 1);
        }
    }

    public Iterator<K> keyIterator() {
        return keySet().iterator();
    }
}
