/*
 * Declares a paged page loader that delivers list items through a callback, plus an empty marker
 * interface.
 */
package com.veltevio.cloudmachine.fi;

import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.bi.ListItem;

public interface PageCallbacks {

    interface PageLoadListener {
        void onDataLoaded(int page, int offset, DataCallback<ListItem> callback);
    }

    interface PageMarker {

    }
}
