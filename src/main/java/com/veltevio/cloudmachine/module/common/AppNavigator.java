package com.veltevio.cloudmachine.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.router_lib.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screens as BaseActivity reports them (created .. destroyed), and the moves between them:
 * back to the main screen, to the login screen, to the recharge page, or closing them all. Screens are
 * named by class name, so callers need not compile against them.
 */
public class AppNavigator {
    private static final String MAIN_ACTIVITY = "com.veltevio.cloudmachine.module.main.MainActivity";

    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The screen in front: the last one opened and not yet closed, or (for screens that don't report
     * here) the one AppContext saw last; null when none is open.
     */
    public static synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return AppContext.topActivity();
    }

    /**
     * Closes every screen above the main screen, and opens the main screen if it is not open.
     */
    public static void backToMain() {
        boolean mainOpen = false;
        for (Activity activity : snapshot()) {
            if (MAIN_ACTIVITY.equals(activity.getClass().getName()) && !activity.isFinishing()) {
                mainOpen = true;
            } else {
                activity.finish();
            }
        }
        if (!mainOpen) {
            Context context = AppContext.getContext();
            Intent intent = new Intent();
            intent.setClassName(context, MAIN_ACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    public static void openLogin() {
        Router.build("login_single_instance").navigate(context());
    }

    public static void openRecharge() {
        Router.build("web").withString("webview_url", AppConfig2.getChargesUrl()).navigate(context());
    }

    /**
     * Closes every open screen (before the process ends or the app starts again).
     */
    public static void closeAll() {
        for (Activity activity : snapshot()) {
            activity.finish();
        }
        synchronized (AppNavigator.class) {
            activities.clear();
        }
    }

    private static Context context() {
        Activity top = getTopActivity();
        return top != null ? top : AppContext.getContext();
    }

    private static synchronized List<Activity> snapshot() {
        return new ArrayList<>(activities);
    }
}
