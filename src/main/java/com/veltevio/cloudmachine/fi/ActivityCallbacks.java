/*
 * Callback contracts for paged loading of text items into a result callback, and for handing out
 * the current Activity.
 */
package com.veltevio.cloudmachine.fi;

import android.app.Activity;

import com.veltevio.cloudmachine.bf.DataCallback;
import com.veltevio.cloudmachine.fl.TextData;

public interface ActivityCallbacks {

    interface NewsLoadListener {
        void onDataLoaded(int page, int offset, DataCallback<TextData> callback);
    }

    interface ActivityProvider{
        Activity getActivity();
    }

}
