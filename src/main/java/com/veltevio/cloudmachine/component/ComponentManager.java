/*
 * Holds the application context, the chosen scope and a main-thread handler, and owns one
 * ViewManager and one Orientation that it fills from the display metrics. init stores the context
 * and measures the screen. A configuration change measures again and tells DialogManager to lay
 * its views out again. getViewManager initialises lazily from AppContext, and getOrientation
 * re-measures on every call, so callers read the current size. ViewManager remembers which
 * WindowManager each view went to, so that updates and removals reach the same one.
 */
package com.veltevio.cloudmachine.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Where float views live: the windows they are added to, the screen size they fit in and the main
 * thread handler. LOCAL scope puts them on the activity in front (no overlay permission needed),
 * GLOBAL scope puts them over every app (the shell running scripts).
 */
public class ComponentManager {

    public enum ComponentScope {
        LOCAL,
        GLOBAL,
    }

    private static final ComponentManager INSTANCE = new ComponentManager();

    private Context context;
    /**
     * Read on each addView, so changing it affects only views added afterwards.
     */
    private ComponentScope scope = ComponentScope.LOCAL;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewManager viewManager = new ViewManager();
    private final Orientation orientation = new Orientation();

    public static ComponentManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        updateScreen();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        updateScreen();
        DialogManager.getInstance().onLayoutChanged();
    }

    public void setScope(ComponentScope scope) {
        this.scope = scope;
    }

    public Handler getHandler() {
        return handler;
    }

    public ViewManager getViewManager() {
        // Lazy set-up for callers that never ran init; if AppContext has no context either, width
        // and height stay 0.
        if (context == null && AppContext.getContext() != null) {
            init(AppContext.getContext());
        }
        return viewManager;
    }

    public Orientation getOrientation() {
        // Measured again on every call, so a rotation shows even before onConfigurationChanged
        // arrives.
        updateScreen();
        return orientation;
    }

    private void updateScreen() {
        // Falls back to AppContext, so measuring works before init; with no context at all, the
        // old values stay.
        Context c = context != null ? context : AppContext.getContext();
        if (c == null) {
            return;
        }
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        viewManager.width = metrics.widthPixels;
        viewManager.height = metrics.heightPixels;
        // Equal sides count as portrait. For example, 1080x2340 gives false and 2340x1080 gives
        // true.
        orientation.landscape = metrics.widthPixels > metrics.heightPixels;
    }

    public static class Orientation {
        private boolean landscape;

        public boolean isLandscape() {
            return landscape;
        }
    }

    /**
     * Adds, moves and removes float windows; width and height are the screen's in pixels.
     */
    public class ViewManager {
        public int width;
        public int height;
        /**
         * Holds only views whose add succeeded, keyed by the view itself.
         */
        private final Map<View, WindowManager> windows = new HashMap<>();

        public void addView(View view, WindowManager.LayoutParams params) {
            WindowManager windowManager;
            Activity activity = AppContext.topActivity();
            // Uses the front activity's window only in LOCAL scope while that activity is alive.
            // Otherwise it uses the system window manager, with the overlay type on API 26 and up;
            // below that, the caller's type stays.
            if (scope == ComponentScope.LOCAL && activity != null && !activity.isFinishing()) {
                windowManager = activity.getWindowManager();
                // An application window over the activity; its window manager gives it the token.
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            } else {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (Build.VERSION.SDK_INT >= 26) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
            }
            try {
                windowManager.addView(view, params);
                // Recorded only after a successful add, so after a failed add, updateView and
                // removeView do nothing for that view.
                windows.put(view, windowManager);
            } catch (Exception e) {
                Logger.error("ComponentManager", e);
            }
        }

        public void updateView(View view) {
            WindowManager windowManager = windows.get(view);
            if (windowManager != null) {
                // Applies the view's current layout params, so callers change them in place first;
                // unknown views are ignored.
                windowManager.updateViewLayout(view, view.getLayoutParams());
            }
        }

        public void removeView(View view) {
            // Dropped from the map first, so a repeated call, or one after a failed removal, does
            // nothing.
            WindowManager windowManager = windows.remove(view);
            if (windowManager != null) {
                try {
                    windowManager.removeViewImmediate(view);
                } catch (Exception e) {
                    Logger.error("ComponentManager", e);
                }
            }
        }
    }
}
