package com.veltevio.cloudmachine.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * Leaving a screen: a screen that was opened on its own (a push, a link) goes back to the home
 * screen instead of out of the app.
 */
public class ActivityHelper {
    private static final String MAIN_ACTIVITY = "com.veltevio.cloudmachine.module.main.MainActivity";

    public static void goHome(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, MAIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Called as activity goes back: when it is the last screen of its task, the home screen opens.
     */
    public static void onActivityBack(Activity activity) {
        if (activity.isTaskRoot()) {
            goHome(activity);
        }
    }
}
