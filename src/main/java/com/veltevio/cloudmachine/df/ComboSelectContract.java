/*
 * Declares a combo picker: a presenter loading combos by offset and limit, and a view that toggles
 * confirm.
 */
package com.veltevio.cloudmachine.df;

import com.veltevio.cloudmachine.bf.DataCallback;

public interface ComboSelectContract {

    interface Presenter {

        void loadCombos(int offset, int limit, DataCallback callback);

    }

    interface View2 {

        void setConfirmEnabled(boolean enabled);
    }
}
