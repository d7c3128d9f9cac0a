/*
 * Callback contracts for paged loading of text-with-icon items into a result callback, and for
 * handing out the current Activity.
 */
package com.veltevio.cloudmachine.fi;

import android.app.Activity;

import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.fl.TextIconData;

public interface EntryCallbacks {

    interface EntryLoadListener {
        void onDataLoaded(int page, int offset, DataCallback<TextIconData> callback);
    }

    interface ActivityProvider{
        Activity getActivity();
    }

}
