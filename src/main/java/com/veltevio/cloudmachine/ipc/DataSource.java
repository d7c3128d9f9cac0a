package com.veltevio.cloudmachine.ipc;

import android.os.RemoteException;

/**
 * The observer of a login opened for another component (user.LoginManager.login): told how the login
 * ended. Callback is the same for the login screen's side.
 */
public interface DataSource {
    void onLoginSuccess() throws RemoteException;

    void onLoginFail() throws RemoteException;

    void onLoginCancel() throws RemoteException;

    interface Callback {
        void onLoginSuccess();

        void onLoginFail();

        void onLoginCancel();
    }
}
