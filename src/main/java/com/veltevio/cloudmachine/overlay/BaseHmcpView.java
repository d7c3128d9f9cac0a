/*
 * Base for overlay panels placed inside a container ViewGroup. Each constructor stores its
 * arguments, then init builds the panel through three subclass hooks and adds the resulting root
 * view to the container as GONE. Subclasses show the panel with showHmcpView or
 * showHmcpViewWithOptions and hide it with hideHmcpView. An optional five-second auto-hide is
 * posted on the shared handler, and cancelAutoHide clears that handler before every show or hide,
 * so only the latest request can fire.
 */
package com.veltevio.cloudmachine.overlay;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.LogUtils;

public abstract class BaseHmcpView {
    private static final String TAG = BaseHmcpView.class.getSimpleName();
    protected FrameLayout.LayoutParams layoutParams;
    protected Context context;
    protected ViewGroup container;
    protected HmcpPlayerListener playerListener;
    protected View rootView;
    protected Handler handler;
    protected ScreenOrientation orientation;

    public BaseHmcpView(ViewGroup viewGroup, Context context) {
        LogUtils.i(TAG, "==BaseHmcpView===");
        init(viewGroup, context);
    }

    public BaseHmcpView(ViewGroup viewGroup, Context context, ScreenOrientation orientation) {
        LogUtils.i(TAG, "==BaseHmcpView===");
        this.orientation = orientation;
        init(viewGroup, context);
    }

    /**
     * orientation and playerListener are stored before init runs, so the hooks it calls can
     * already read them.
     */
    public BaseHmcpView(ViewGroup viewGroup, Context context, ScreenOrientation orientation, HmcpPlayerListener playerListener) {
        LogUtils.i(TAG, "==BaseHmcpView===");
        this.orientation = orientation;
        this.playerListener = playerListener;
        init(viewGroup, context);
    }

    /**
     * This runs inside the superclass constructor, so the hooks execute before any subclass field
     * initializer. A subclass field with an explicit initializer would be overwritten after its
     * hook set it, so fields assigned in hooks must be declared without one.
     */
    private void init(ViewGroup viewGroup, Context context) {
        LogUtils.i(TAG, "==init===");
        this.container = viewGroup;
        this.context = context;
        // The no-argument Handler binds to the calling thread's Looper, so the view must be
        // constructed on a thread that has one; the auto-hide task runs on that thread.
        this.handler = new Handler();
        // The hooks run in this order, so a subclass's initLayoutParams can rely on views that
        // createView already made.
        initState();
        createView();
        initLayoutParams();
        // The panel is attached only when all three are set. Starting as GONE means it takes no
        // space and shows nothing until a show call.
        if (container != null && rootView != null && layoutParams != null) {
            container.addView(rootView, layoutParams);
            rootView.setVisibility(View.GONE);
        }
    }

    protected void showHmcpView(boolean isAutoHide) {
        LogUtils.i(TAG, "==showHmcpView==set  VISIBLE===has animation==" + isAutoHide);
        showHmcpViewWithOptions(isAutoHide, false);
    }

    /**
     * Any pending hide is cancelled first, so a timer from an earlier show cannot hide this
     * content early. With autoHideAfter5s true, the panel becomes INVISIBLE 5000 ms later.
     */
    protected void showHmcpViewWithOptions(boolean isAutoHide, boolean autoHideAfter5s) {
        LogUtils.i(TAG, "==showHmcpView==set  VISIBLE===has animation==" + isAutoHide + "==auto hide ==" + autoHideAfter5s);
        cancelAutoHide();
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (isAutoHide) {
            applyVisibility(true);
        }
        if (autoHideAfter5s) {
            scheduleAutoHide();
        }
    }

    //传入 false 直接隐藏
    protected void hideHmcpView(boolean keepLayoutSpace) {
        LogUtils.i(TAG, "==hideHmcpView==set  GONE===");
        cancelAutoHide();
        if (keepLayoutSpace) {
            applyVisibility(false);
        } else {
            setGone();
        }
    }

    private void applyVisibility(boolean visible) {
        if (rootView != null) {
            if (visible) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setGone() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    //延迟 5 秒自动隐藏
    private void scheduleAutoHide() {
        LogUtils.i(TAG, "==autoHide===");
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideHmcpView(true);
                    LogUtils.i(TAG, "==autoHide===hide==");
                }
            }, 5 * 1000);
        }
    }

    //取消自动隐藏
    protected void cancelAutoHide() {
        LogUtils.i(TAG, "==cancelAutoHide===");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 初始化view的状态
     */
    protected abstract void initState();

    /**
     * 创建view
     */
    protected abstract void createView();

    /**
     * 设置view的布局参数
     */
    protected abstract void initLayoutParams();
}
