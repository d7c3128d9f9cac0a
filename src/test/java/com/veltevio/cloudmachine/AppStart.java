package com.veltevio.cloudmachine;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start as a user starts it (README, "Start the app"): behind FlamingoApp, created from the
 * manifest, the launcher activity the manifest names opens with the stand-in server running and the
 * server setting pointed at it, 3 s of the app's time pass, and the screen it reaches is printed.
 * Run alone: mvn -q test -Dtest=AppStart. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    @Test
    public void start() throws Exception {
        StandIn.start();
        Activity screen = launch(true);
        for (int i = 0; i < 100; i++) { // the screen's own requests
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("\n" + screen.getClass().getSimpleName() + ": " + visibleTexts(screen) + "\n");
    }

    /**
     * Opens the launcher activity (with the asked permissions granted or not) and lets its 3 s pass;
     * the launcher activity itself.
     */
    public static Activity launch(boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launcher);
        if (granted) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return next(splash);
        }
        return splash;
    }

    /** The screen the activity opened last (started as the system would start it), or null. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Opens the screen the intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** Closes the screens opened here, as the system does when the app ends (they stop listening). */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : OPENED) {
            screen.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The texts the screen shows: the TextViews on screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first list (RecyclerView) in the view's tree, or null. */
    public static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
