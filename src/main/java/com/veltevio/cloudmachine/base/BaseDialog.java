/*
 * A floating dialog: a FrameLayout that is added as its own window through the view manager of
 * ComponentManager and removed again on hide. show builds the window params, adds the view, marks
 * state.showing, takes key focus, listens for the home key, then calls onShow. hide undoes these
 * steps only while showing and ends with onHide. The key and touch dispatch methods turn back-key
 * presses and touches outside the content into the onBackKey and onOutsideTouch hooks, so
 * subclasses only fill in content and hooks.
 */
package com.veltevio.cloudmachine.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.floatview.FloatView;

/**
 * A float view in a window of its own, shown and closed through DialogManager. Subclasses set
 * their content, their window (initWindowParams) and react to the hooks.
 */
public abstract class BaseDialog<P extends CommonDialogs.BaseDialogParams> extends FrameLayout implements FloatView {

    /**
     * Flags shared with other code through the state field; show sets showing and hide clears it,
     * which makes a second hide do nothing.
     */
    public static class State {
        /**
         * True while the dialog closes itself (close()).
         */
        public boolean dismissing;
        public boolean showing;
    }

    protected Context context;
    protected P config;
    protected WindowManager.LayoutParams windowParams;
    /**
     * The visible box; a touch outside it is an outside touch.
     */
    protected View contentContainer;
    protected final State state = new State();
    private int floatViewTag;

    /**
     * Registered only while shown; the system sends this broadcast with a "reason" extra, and only
     * the "homekey" reason reaches onHomeKey.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("homekey".equals(intent.getStringExtra("reason"))) {
                onHomeKey();
            }
        }
    };

    public BaseDialog(Context context) {
        this(context, null);
    }

    public BaseDialog(Context context, P config) {
        super(context);
        this.context = context;
        this.config = config;
        // Needed so requestFocus in show can give this view key focus; without it dispatchKeyEvent
        // would not receive the back key.
        setFocusableInTouchMode(true);
    }

    public void setContentView(int layoutId) {
        // Inflated against this layout for its layout params but not attached; the View overload
        // attaches it.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    public void setContentView(View view) {
        // Any earlier content is dropped, so there is one child and contentContainer always names
        // it for the outside-touch test.
        removeAllViews();
        addView(view);
        contentContainer = view;
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    @Override
    public void setFloatViewTag(int tag) {
        floatViewTag = tag;
    }

    @Override
    public int getFloatViewTag() {
        return floatViewTag;
    }

    @Override
    public boolean isDismissable() {
        return true;
    }

    /**
     * The window: centred, sized to the content, over the app. Called before each show.
     */
    public void initWindowParams() {
        // The same params object is reused across shows; fields not assigned below keep whatever a
        // subclass set before.
        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams();
        }
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, while
        // WATCH_OUTSIDE_TOUCH still sends an ACTION_OUTSIDE event here, which dispatchTouchEvent
        // turns into onOutsideTouch.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
    }

    @Override
    public void show() {
        initWindowParams();
        ComponentManager.getInstance().getViewManager().addView(this, windowParams);
        state.showing = true;
        requestFocus();
        // A failed registration is swallowed so the dialog still shows; the home key then just
        // goes unreported.
        try {
            getContext().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception ignored) {
        }
        onShow();
    }

    @Override
    public void hide() {
        // Keeps a repeated hide from unregistering the receiver or removing the view a second
        // time.
        if (!state.showing) {
            return;
        }
        state.showing = false;
        try {
            getContext().unregisterReceiver(homeKeyReceiver);
        } catch (Exception ignored) {
        }
        ComponentManager.getInstance().getViewManager().removeView(this);
        onHide();
    }

    /**
     * Closes this dialog.
     */
    public void close() {
        // dismissing is true only for the length of the DialogManager.dismiss call, so anything
        // run inside it can tell this self-close from other dismissals.
        state.dismissing = true;
        DialogManager.getInstance().dismiss(this);
        state.dismissing = false;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    @Override
    public void onActivated(boolean isPortrait) {
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public void onLayoutChanged() {
    }

    protected void onBackKey() {
    }

    protected void onHomeKey() {
    }

    protected void onOutsideTouch() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up so nothing else gets it; the hook runs
        // once, on the up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackKey();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            onOutsideTouch();
            return true;
        }
        // A touch inside the window but outside the content's hit rect, such as in its margins,
        // also counts as outside; unlike ACTION_OUTSIDE it is still passed on to the children.
        if (event.getAction() == MotionEvent.ACTION_DOWN && contentContainer != null && contentContainer != this) {
            Rect box = new Rect();
            contentContainer.getHitRect(box);
            if (!box.contains((int) event.getX(), (int) event.getY())) {
                onOutsideTouch();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
