package com.veltevio.cloudmachine.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.veltevio.cloudmachine.startup.AppInitializer;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The Application, kept from {@link #init} (InitManager) on, for code that has no Context of its own,
 * and the activity currently in front.
 */
public class AppContext {
    private static Application application;
    private static WeakReference<Activity> topActivity;

    public static void init(Application app) {
        application = app;
        topActivity = null; // none is open yet when the app starts
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity != null && topActivity.get() == activity) {
                    topActivity = null;
                }
            }
        });
    }

    public static Application getContext() {
        return application != null ? application : AppInitializer.getApplication();
    }

    /**
     * The activity last resumed and not yet destroyed (a screen that closes in its onCreate, such as
     * the push click's, never counts); null when none is open.
     */
    public static Activity topActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    public static String getAppName() {
        return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether a process of this app with the given name (e.g. "pkg:script") is running.
     */
    public static boolean isProcessAlive(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
