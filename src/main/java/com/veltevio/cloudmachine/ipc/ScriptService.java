package com.veltevio.cloudmachine.ipc;

import android.os.RemoteException;

/**
 * The script host as the account side sees it (user.LoginManager): told when the user logs in, logs
 * out or changes their info.
 */
public interface ScriptService {
    void notifyLogin() throws RemoteException;

    void notifyLogout() throws RemoteException;

    void notifyUserInfoChange() throws RemoteException;
}
