/*
 * Pairs the presenter's start, stop and script-list actions with view callbacks for script state.
 */
package com.veltevio.cloudmachine.listener;

public interface FloatContract {
    interface Presenter {
        void start();

        void stop();

        void openScriptList();
    }

    interface View2 {
        void onScriptStopped();

        void onScriptRunning();
    }
}
