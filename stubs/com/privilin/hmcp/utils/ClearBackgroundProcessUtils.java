// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): frees memory for the stream by ending other apps' background processes.
package com.privilin.hmcp.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ClearBackgroundProcessUtils {
    private final Context context;

    public ClearBackgroundProcessUtils(Context context) {
        this.context = context;
    }

    public void cleanBackgroundProcess() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (!pkg.equals(context.getPackageName())) {
                    try {
                        am.killBackgroundProcesses(pkg);
                    } catch (SecurityException e) {
                        LogUtils.e("ClearBackgroundProcess", e.toString());
                        return;
                    }
                }
            }
        }
    }
}
