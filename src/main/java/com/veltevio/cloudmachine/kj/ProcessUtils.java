/*
 * Asks the activity manager for this app's running processes and kills each one whose name matches
 * exactly. It skips the calling process so the caller does not kill itself, and does nothing when
 * no list comes back.
 */
package com.veltevio.cloudmachine.kj;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Ends one of the app's own processes by its name (e.g. "<package>:script").
 */
public class ProcessUtils {

    public static void killProcess(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (processName.equals(info.processName) && info.pid != Process.myPid()) {
                Process.killProcess(info.pid);
            }
        }
    }
}
