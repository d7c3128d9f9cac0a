/*
 * Declares a paged loader that delivers list items through a callback, plus an empty marker
 * interface.
 */
package com.veltevio.cloudmachine.fi;

import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bi.ListItem;

public interface ListCallbacks {

    interface ListLoadListener {
        void onDataLoaded(int page, int offset, DataCallback<ListItem> callback);
    }

    interface Marker {

    }
}
