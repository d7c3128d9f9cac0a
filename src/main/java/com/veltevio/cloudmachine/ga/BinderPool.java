package com.veltevio.cloudmachine.ga;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * The script host's pool of binders (script2.BinderContentProvider): the binder of each client by
 * its key (ScriptServiceImpl's keys), told when the runtime mode changes and, as the script host,
 * when the user changes.
 */
public interface BinderPool extends com.veltevio.cloudmachine.ipc.ScriptService {
    IBinder getService(String key) throws RemoteException;

    void notifyScriptModeChange() throws RemoteException;
}
