/*
 * Reads and writes single typed values in the app's default SharedPreferences file, which is
 * looked up again through AppContext on every call. Each put or remove commits its own one-change
 * editor with apply(), so a read right afterwards sees the new value while the disk write may
 * finish later.
 */
package com.veltevio.cloudmachine.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veltevio.cloudmachine.util.AppContext;

/**
 * Values the app keeps between runs, in its default SharedPreferences file.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    /**
     * If the key holds a value of another type, the SharedPreferences getter throws
     * ClassCastException instead of returning defValue; this holds for every getter here.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
