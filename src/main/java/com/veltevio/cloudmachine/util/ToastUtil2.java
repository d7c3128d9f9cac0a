/*
 * Every call ends in showNow on the main thread. Static state set at start-up (the context, the
 * layout and the window callback) decides on each call whether a system Toast or a window view is
 * shown. Without init, the context falls back to AppContext.
 */
package com.veltevio.cloudmachine.util;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread from any thread. With a layout set (InitManager: view_toast, its
 * text in a TextView that is the root or has id android:id/message) the toast uses it. Where the system
 * hides toasts because the app's notifications are off, the view goes through the window callback
 * (the float view provider) instead, for two seconds.
 */
public class ToastUtil2 {
    private static final long WINDOW_DURATION_MS = 2000;
    /**
     * Bound to the main looper, so posted work and the delayed removal run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;
    private static int layoutId;
    private static WindowCallback windowCallback;

    public interface WindowCallback {
        boolean addView(View view, WindowManager.LayoutParams lp);

        boolean removeView(View view);
    }

    public static void init(Application application) {
        context = application;
    }

    public static void setLayout(int layoutId) {
        ToastUtil2.layoutId = layoutId;
    }

    public static void setWindowCallback(WindowCallback callback) {
        windowCallback = callback;
    }

    public static void show(int resId) {
        show(context().getString(resId));
    }

    public static void show(final String text) {
        // On the main thread the toast is shown at once; from other threads it is posted, so it
        // appears after the main thread's current work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    private static Context context() {
        return context != null ? context : AppContext.getContext();
    }

    private static void showNow(String text) {
        Context ctx = context();
        View view = null;
        if (layoutId != 0) {
            // A new view is inflated with no parent for each toast, because a view can belong to
            // only one window or toast at a time.
            view = LayoutInflater.from(ctx).inflate(layoutId, null);
            TextView textView = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.message);
            textView.setText(text);
        }
        // The window path needs all three: an inflated view, a callback, and notifications turned
        // off; otherwise a normal Toast is shown.
        if (view != null && windowCallback != null && !NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
            final View shown = view;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // With bottom gravity, y lifts the view from the bottom edge: 64 dp, for example 192
            // px at density 3.
            lp.y = (int) (64 * ctx.getResources().getDisplayMetrics().density);
            lp.format = PixelFormat.TRANSLUCENT;
            // Not focusable and not touchable, so input keeps going to the windows underneath.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            // When the callback refuses the view, control falls through to a plain Toast that uses
            // the same inflated view.
            if (windowCallback.addView(shown, lp)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowCallback.removeView(shown);
                    }
                }, WINDOW_DURATION_MS);
                return;
            }
        }
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        if (view != null) {
            toast.setView(view);
        }
        toast.show();
    }
}
