package com.veltevio.cloudmachine.kx;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.veltevio.cloudmachine.util.AppContext;

import java.util.List;

/**
 * Where this code runs: inside a game's process (the IN_GAME script runtime) rather than one of the
 * app's own processes.
 */
public class GameEnv {

    public static boolean isInGameProcess() {
        Context context = AppContext.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return !info.processName.startsWith(context.getPackageName());
                }
            }
        }
        return false;
    }
}
