/*
 * Optional callbacks passed to CloudMachineSdk.init, which keeps each one only when it is
 * non-null.
 */
package com.veltevio.cloudmachine.sdk;

public interface InitOptions {
    public interface ExitListener {
        public void onExit();
    }

    public interface ExtraCallbacks {

    }

    public ExitListener getExitListener();

    public ExtraCallbacks getExtras();
}
