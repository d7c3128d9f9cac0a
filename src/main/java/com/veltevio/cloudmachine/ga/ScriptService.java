package com.veltevio.cloudmachine.ga;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The script runner (ScriptRuntimeManager.getScriptService): starts, stops and serves the scripts.
 */
public interface ScriptService {
    void init() throws RemoteException;

    void startScript(int scriptId) throws RemoteException;

    void installSeniorPlugin(int pluginId, String callbackBroadcast) throws RemoteException;

    void installSeniorPluginWithCallback(int pluginId, String callbackBroadcast, InstallCallback callback) throws RemoteException;

    void startLocalScript(String fileInDevice) throws RemoteException;

    void preloadLocalScript(String scriptTag) throws RemoteException;

    boolean isScriptRunning() throws RemoteException;

    void onVolumeChange(boolean volumeUp) throws RemoteException;

    void stopProcess() throws RemoteException;

    void stopScript() throws RemoteException;

    void stopAll() throws RemoteException;

    void restartFromShell() throws RemoteException;

    void onEnvironmentReady() throws RemoteException;

    void onScriptError() throws RemoteException;

    void takeScreenShot(String screenShotMethod, int accuracy, ScreenShotCallback callbackFileInfo) throws RemoteException;

    void sendCallbackToIDE(CallbackInfo callbackInfo) throws RemoteException;

    void vibrator() throws RemoteException;

    int getRunningScriptId() throws RemoteException;

    /** A ScriptService that is a binder: the one a pool hands out for the script client key. */
    abstract class ScriptServiceStub extends Binder implements ScriptService {

        /** The service behind binder, when it is one; else null. */
        public static ScriptService asInterface(IBinder binder) {
            return binder instanceof ScriptService ? (ScriptService) binder : null;
        }
    }
}
