/*
 * Pairs a view that can only show or hide its decoration with a presenter that loads an order's
 * status records.
 */
package com.veltevio.cloudmachine.dk;

import com.veltevio.cloudmachine.bf.DataCallback;

public interface MachineStatusContract {

    interface View2 {
        void show();
        void hide();
    }

    interface Presenter {
        void attachView(View2 view);
        void detach();
        void loadMachineStatus(String orderId, DataCallback callback);
    }
}
