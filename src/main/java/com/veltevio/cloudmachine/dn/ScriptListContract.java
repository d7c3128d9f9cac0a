/*
 * Declares the script list's view, which has no methods, and its presenter, which takes a view and
 * loads pages of scripts filtered by name and package.
 */
package com.veltevio.cloudmachine.dn;

import com.veltevio.cloudmachine.bf.DataCallback;

public interface ScriptListContract {
    interface ScriptListView {
    }

    interface ScriptListPresenter {
        void attachView(ScriptListView view);

        void loadScripts(int offset, int count, String name, String pkg, DataCallback callback);
    }
}
