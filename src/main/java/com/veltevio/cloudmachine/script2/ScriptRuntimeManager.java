/*
 * Chooses how scripts run and hands out the matching service clients. The runtime mode and device
 * type are stored in preferences as enum ordinals. getScriptService and getFloatService read the
 * mode on every call: SHELL_SERVER gets a shell-side client, and the other modes get a
 * binder-backed client fetched through BinderContentProvider. The script client is wrapped in
 * RuntimeProxy, which moves start, preload and install calls onto a background executor.
 * killProcesses and resetRuntimeMode tear down the script and float processes when the mode
 * changes.
 */
package com.veltevio.cloudmachine.script2;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.ga.BinderPool;
import com.veltevio.cloudmachine.ga.CallbackInfo;
import com.veltevio.cloudmachine.ga.FloatService;
import com.veltevio.cloudmachine.ga.InstallCallback;
import com.veltevio.cloudmachine.ga.ScreenShotCallback;
import com.veltevio.cloudmachine.ga.ScriptService;
import com.veltevio.cloudmachine.ga.ScriptService.ScriptServiceStub;
import com.veltevio.cloudmachine.hr.ScriptEnvironment;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.BackgroundExecutor;
import com.veltevio.cloudmachine.kj.ProcessUtils;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.kx.GameEnv;

import java.util.HashSet;
import java.util.Set;

public class ScriptRuntimeManager {

    private static Set<String> blockedPackages = new HashSet<>();

    static {
        blockedPackages.add("com.coolplay");
        blockedPackages.add("com.koowan");
        blockedPackages.add("com.xxAssistant");
        blockedPackages.add("com.zhushou.cc");
    }

    //用于标识当前运行的是 模拟器 还是 手机
    public enum DeviceType{
        /**
         * Stored as an ordinal, so the order of these constants must stay fixed.
         */
        MOBILE_PHONE,
        EMULATOR,
    }

    //当前运行脚本模式
    public enum RuntimeMode{
        /**
         * getRuntimeMode indexes values() by the stored ordinal. Reordering these constants
         * changes what saved settings mean, and an out-of-range stored value throws.
         */
        IN_GAME,//游戏内执行
        HYBRID,
        SHELL_SERVER,//壳内执行
    }


    /**
     * The default is IN_GAME, HYBRID below API 21, and SHELL_SERVER on the PI_CY platform, which
     * wins over the API check. Any stored preference overrides these defaults. For example, API 19
     * on PI_CY with nothing stored gives SHELL_SERVER.
     */
    public static RuntimeMode getRuntimeMode(){
        RuntimeMode mode = RuntimeMode.IN_GAME;
        int defaultModeIdx = mode.ordinal();
        if(Build.VERSION.SDK_INT < 21){
            defaultModeIdx = RuntimeMode.HYBRID.ordinal();
        }
        if(DeviceInfo.platform == ApiResult.Platform.PI_CY){
            defaultModeIdx = RuntimeMode.SHELL_SERVER.ordinal();
        }
        int modeIdx = PreferenceHelper.getInt("SP_KEY_SCRIPT_RUNTIME_MODE", defaultModeIdx);
        return RuntimeMode.values()[modeIdx];
    }

    /**
     * The mode is always saved. The component scope changes only outside the game process: GLOBAL
     * for SHELL_SERVER, LOCAL for the other two modes.
     */
    public static void setRuntimeMode(RuntimeMode mode){
        PreferenceHelper.putInt("SP_KEY_SCRIPT_RUNTIME_MODE", mode.ordinal());
        if(GameEnv.isInGameProcess()){
            return;
        }
        if(mode == RuntimeMode.SHELL_SERVER){
                    ComponentManager.getInstance().setScope(ComponentManager.ComponentScope.GLOBAL);
        }else{
                    ComponentManager.getInstance().setScope(ComponentManager.ComponentScope.LOCAL);
        }
    }

    /**
     * Stops scripts and kills the helper processes first, then resets the environment, then tells
     * the script service about the change. A failure while notifying is logged and swallowed.
     */
    public static void resetRuntimeMode(){
        killProcesses();
        ScriptEnvironment.getInstance().reset();
        try{
            BinderPool service = BinderContentProvider.getScriptService();
            // With no service available, the notification is simply skipped.
            if(null!= service){
                service.notifyScriptModeChange();
            }
        }catch(Exception e){
            e.printStackTrace();
            Logger.log("ScriptRuntimeManager", "doWhenResetRuntimeMode ex=" + Logger.getStackTraceString(e));
        }
    }

    /**
     * With no stored value the result is MOBILE_PHONE; a stored ordinal outside the enum throws.
     */
    public static DeviceType getDeviceType(){
        int defaultType = DeviceType.MOBILE_PHONE.ordinal();
        int deviceTypeIdx = PreferenceHelper.getInt("SP_KEY_SCRIPT_RUNTIME_DEVICE_TYPE", defaultType);
        return DeviceType.values()[deviceTypeIdx];
    }

    /**
     * The mode is read on every call, so a mode change applies to the next caller. The result is
     * null when no client can be obtained, including when the binder lookup throws. Otherwise the
     * client is wrapped in RuntimeProxy.
     */
    public static ScriptService getScriptService(){
        ScriptService service = null;
        RuntimeMode mode = ScriptRuntimeManager.getRuntimeMode();
        Logger.log("ScriptRuntimeManager", "mode=" + mode);
        if(mode == RuntimeMode.SHELL_SERVER){
            service = ShellScriptClient.getInstance();
        }else{
            try{
                // If getScriptService() returns null, the resulting NullPointerException is caught
                // below and the method returns null.
                IBinder binder = BinderContentProvider.getScriptService().getService(ScriptServiceImpl.getScriptClientKey());
                service = ScriptServiceStub.asInterface(binder);
            }catch(Exception e){
                Logger.log("ScriptRuntimeManager", Logger.getStackTraceString(e));
            }
        }
        return null!=service? new RuntimeProxy(service):null;
    }

    /**
     * Makes the same mode-based choice as getScriptService, but returns the float client
     * unwrapped, and it may be null.
     */
    public static FloatService getFloatService(){
        FloatService service = null;
        RuntimeMode mode = ScriptRuntimeManager.getRuntimeMode();
        if(mode == RuntimeMode.SHELL_SERVER){
            service = ShellFloatClient.getInstance();
        }else{
            try{
                IBinder binder = BinderContentProvider.getScriptService().getService(ScriptServiceImpl.getFloatClientKey());
                service = FloatService.FloatClient.asInterface(binder);
            }catch(Exception e){
                Logger.log("ScriptRuntimeManager", Logger.getStackTraceString(e));
            }
        }
        return service;
    }

    /**
     * Outside SHELL_SERVER a stop is always attempted; in SHELL_SERVER only while the :script
     * process is alive. Any exception, including a null service, is printed and ignored, so both
     * kill calls below still run.
     */
    public static void killProcesses(){
        try{
            RuntimeMode mode = ScriptRuntimeManager.getRuntimeMode();
            if(mode != RuntimeMode.SHELL_SERVER || AppContext.isProcessAlive(AppContext.getContext(), AppContext.getPackageName() + ":script")){
                ScriptRuntimeManager.getScriptService().stopScript();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The float process is killed before the script process, each named by a suffix on this
        // package's name.
        ProcessUtils.killProcess(AppContext.getContext(), AppContext.getContext().getPackageName() + ":float");
        ProcessUtils.killProcess(AppContext.getContext(), AppContext.getContext().getPackageName() + ":script");
    }

    /**
     * Passes every call to the wrapped client. Start, preload and install calls return at once and
     * run on BackgroundExecutor, logging failures instead of throwing. The rest run on the
     * caller's thread and let RemoteException through.
     */
    private static class RuntimeProxy extends ScriptServiceStub{

        private ScriptService mBase;

        public RuntimeProxy(ScriptService base){
            this.mBase = base;
        }

        @Override
        public void init() throws RemoteException {
            this.mBase.init();
        }

        @Override
        public void startScript(final int scriptId) {
            // Runs off the caller's thread so a slow remote start does not block it. The caller
            // gets no result or error back.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBase.startScript(scriptId);
                    }catch (Exception e){
                        Logger.log("ScriptRuntimeManager", e);
                    }
                }
            });
        }

        @Override
        public void installSeniorPlugin(final int pluginId, final String callbackBroadcast) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBase.installSeniorPlugin(pluginId, callbackBroadcast);
                    }catch (Exception e){
                        Logger.log("ScriptRuntimeManager", e);
                    }
                }
            });
        }

        /**
         * The callback is passed on unchanged. An exception thrown by the client call is only
         * logged, so the caller hears of it only if the client invoked the callback.
         */
        @Override
        public void installSeniorPluginWithCallback(final int pluginId, final String callbackBroadcast
                , final InstallCallback callback) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBase.installSeniorPluginWithCallback(pluginId, callbackBroadcast, callback);
                    }catch (Exception e){
                        Logger.log("ScriptRuntimeManager", e);
                    }
                }
            });
        }

        @Override
        public void startLocalScript(final String fileInDevice){
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBase.startLocalScript(fileInDevice);
                    }catch (Exception e){
                        Logger.log("ScriptRuntimeManager", e);
                    }
                }
            });
        }

        @Override
        public void preloadLocalScript(final String scriptTag){
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBase.preloadLocalScript(scriptTag);
                    }catch (Exception e){
                        Logger.log("ScriptRuntimeManager", e);
                    }
                }
            });
        }

        /**
         * Runs synchronously, unlike the start calls, so its answer can trail a start that is
         * still queued on the executor.
         */
        @Override
        public boolean isScriptRunning() throws RemoteException {
            return this.mBase.isScriptRunning();
        }

        @Override
        public void onVolumeChange(boolean volumeUp) throws RemoteException {
            this.mBase.onVolumeChange(volumeUp);
        }

        @Override
        public void stopProcess() throws RemoteException {
            this.mBase.stopProcess();
        }

        @Override
        public void stopScript() throws RemoteException {
            this.mBase.stopScript();
        }

        @Override
        public void stopAll() throws RemoteException {
            this.mBase.stopAll();
        }

        @Override
        public void restartFromShell() throws RemoteException {
            this.mBase.restartFromShell();
        }

        @Override
        public void onEnvironmentReady() throws RemoteException {
            this.mBase.onEnvironmentReady();
        }

        @Override
        public void onScriptError() throws RemoteException {
            this.mBase.onScriptError();
        }

        @Override
        public void takeScreenShot(String screenShotMethod, int accuracy, ScreenShotCallback callbackFileInfo) throws RemoteException {
            this.mBase.takeScreenShot(screenShotMethod, accuracy, callbackFileInfo);
        }

        @Override
        public void sendCallbackToIDE(CallbackInfo callbackInfo) throws RemoteException {
            this.mBase.sendCallbackToIDE(callbackInfo);
        }

        @Override
        public void vibrator() throws RemoteException {
            this.mBase.vibrator();
        }

        @Override
        public int getRunningScriptId() throws RemoteException {
            return this.mBase.getRunningScriptId();
        }
    }

}
