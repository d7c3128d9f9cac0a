/*
 * Floating overlay dot that the user can drag around the screen and that glides to a screen edge
 * when it is released, shown or attached. One touch listener handles all input: a drag moves the
 * window directly, a near-stationary press and release opens the script list through the
 * presenter, and any other release starts an EdgeSnapTask. That task picks an edge on a background
 * thread and steps the window there, pushing each step to the window manager on the main thread.
 * savedX and savedY keep the last clamped position so initWindowParams can restore it, and the
 * presenter switches the icon and a spinning loader between running and stopped states.
 */
package com.veltevio.cloudmachine.floatwindow;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.veltevio.cloudmachine.base.BaseDialog;
import com.veltevio.cloudmachine.component.ComponentManager;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.cloudmachine.util.DensityUtils;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.listener.FloatContract;
import com.veltevio.cloudmachine.presenter.FloatPresenter;
import com.veltevio.cloudmachine.scriptlist.Side;
import com.veltevio.common.cloudmachine.lib.R;

public class SmallPointView extends BaseDialog implements FloatContract.View2 {

    private ImageView iconView;
    private ImageView loadingView;
    private FloatContract.Presenter presenter;
    private Handler handler;

    public SmallPointView(Context context) {
        super(context);
        setContentView(R.layout.view_small_float);
        // Bound to the main looper so snap tasks started through snapToEdge are created and
        // executed on the UI thread, as AsyncTask requires.
        handler = new Handler(Looper.getMainLooper());
        iconView = (ImageView) findViewById(R.id.icon_float);
        loadingView = (ImageView) findViewById(R.id.iv_float_loading);
        bindListeners();
        initAnimation();
        presenter = new FloatPresenter(this);
    }

    private void bindListeners() {
        // Taps are not delivered as clicks: the touch listener consumes every event and decides on
        // ACTION_UP whether it was a tap.
        contentContainer.setOnClickListener(null);
        contentContainer.setOnTouchListener(touchListener);
        setOnClickListener(null);
    }


    @Override
    public void initWindowParams() {
        super.initWindowParams();
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay never takes key focus and lets touches outside its bounds reach the windows
        // beneath it; with TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left
        // corner.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Both saved values negative means no position has been recorded yet. Then y is placed a
        // third of the way down plus one icon height, e.g. height 1920 and a 135 px icon give 640
        // + 135 = 775, while x keeps the value already in windowParams; both are clamped and
        // recorded.
        if (savedX < 0 && savedY < 0) {
            windowParams.y = ComponentManager.getInstance().getViewManager().height / 3 + DensityUtils.dipToPx(context, iconSize);

            windowParams.x = clampX(windowParams.x);
            windowParams.y = clampY(windowParams.y);

            savedX = clampX(windowParams.x);
            savedY = clampY(windowParams.y);
        } else {
            // The recorded position is re-clamped against the current view-manager size before it
            // is applied.
            savedX = clampX(savedX);
            savedY = clampY(savedY);
            windowParams.x = savedX;
            windowParams.y = savedY;
        }
    }

    public void onIconClicked() {
        presenter.openScriptList();
    }

    /**
     * Last committed window position in pixels; -1 on both axes makes initWindowParams pick a
     * default.
     */
    public int savedX = -1;
    public int savedY = -1;
    /**
     * Icon edge length in dp, converted with dipToPx wherever it is compared with pixel positions.
     */
    private final int iconSize = 45;
    /**
     * Finger position inside the view at ACTION_DOWN, subtracted from raw screen coordinates so
     * the icon keeps the same grab point while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Raw screen position at ACTION_DOWN, compared with the last raw position on ACTION_UP to tell
     * a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The finger moves the icon now: a snap still running stops where it is.
                    if (moveTask != null) {
                        moveTask.cancel(true);
                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    dragTo();
                    break;
                case MotionEvent.ACTION_UP:
                    // Tap test: a release within 20 px of the press point on both axes opens the
                    // script list and skips snapping. For example, a press at (100, 200) and a
                    // release at (115, 190) is a tap, while a move of 21 px on either axis leads
                    // to a snap.
                    if (downRawX <= lastRawX + 20 && downRawX >= lastRawX - 20
                            && downRawY <= lastRawY + 20 && downRawY >= lastRawY - 20) {
                        presenter.openScriptList();
                        break;
                    }
                    snapToEdge();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // On cancel the raw finger coordinates, not the window origin, are recorded as
                    // the saved position.
                    savedX = (int) event.getRawX();
                    savedY = (int) event.getRawY();
                    break;
            }
            // Returning true claims the whole gesture, so the later MOVE and UP events keep
            // arriving here.
            return true;
        }
    };

    private void dragTo() {
        windowParams.x = (int) (lastRawX - touchOffsetX);
        windowParams.y = (int) (lastRawY - touchOffsetY);
        try {
            // The new origin is committed only when the whole icon stays on screen; otherwise
            // windowParams keeps the out-of-range value but the window and savedX/savedY are not
            // updated, and the next snap's onPreExecute clamps it.
            if (windowParams.x <= ComponentManager.getInstance().getViewManager().width - DensityUtils.dipToPx(context, iconSize) &&
                    windowParams.x >= 0 &&
                    windowParams.y <= ComponentManager.getInstance().getViewManager().height - DensityUtils.dipToPx(context, iconSize) &&
                    windowParams.y >= 0
            ) {
                savedX = windowParams.x;
                savedY = windowParams.y;
                ComponentManager.getInstance().getViewManager().updateView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    Animation rotateAnimation = null;

    private void initAnimation() {
        // One full turn about the view's centre every 500 ms, repeated until cancelled.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cancelling the animation in stopLoading ends it, which also hides the loader
                // here.
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startLoading() {
        if (rotateAnimation == null) {
            initAnimation();
        }
        loadingView.startAnimation(rotateAnimation);
    }

    private void stopLoading() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        loadingView.clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.start();
        Logger.log("SmallPointView", "onViewCreate");
        // Snapping on attach puts a default or restored position onto an edge.
        snapToEdge();
        DataReport.getInstance().onResume(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.stop();
        DataReport.getInstance().onPause(getContext());
        // Cancelling stops a running snap from stepping the window after it has been detached.
        if (moveTask != null && moveTask.getStatus() == AsyncTask.Status.RUNNING) {
            moveTask.cancel(true);
        }
        if (handler != null) {
            // Drops any snap runnable still queued by snapToEdge, so none starts after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created anew for every snap because an AsyncTask instance can execute only once.
     */
    private class EdgeSnapTask extends AsyncTask<Void, Void, Void> {
        private long startTime = 0;
        private long now = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the worker starts and clamps the start point, so the
            // edge comparisons below never see off-screen coordinates.
            try {
                // Keep the point inside the screen bounds
                windowParams.x = clampX(windowParams.x);
                windowParams.y = clampY(windowParams.y);
                ComponentManager.getInstance().getViewManager().updateView(SmallPointView.this);

                savedX = clampX(windowParams.x);
                savedY = clampY(windowParams.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            startTime = System.currentTimeMillis();

            // Bottom band: y lies within edgeZone of the lowest allowed y. Here x, the gap to the
            // right edge and the gap to the bottom are compared; e.g. height 1920, a 135 px icon,
            // y 1700 and x 20 give a bottom gap of 85, and 20 < 85 selects left.
            if (windowParams.y >= ComponentManager.getInstance().getViewManager().height - edgeZone - DensityUtils.dipToPx(context, iconSize)) {
                if (windowParams.x < ComponentManager.getInstance().getViewManager().height - windowParams.y - DensityUtils.dipToPx(context, iconSize))
                    currentEdge = Side.left;
                else if (ComponentManager.getInstance().getViewManager().width - windowParams.x - DensityUtils.dipToPx(context, iconSize) < ComponentManager.getInstance().getViewManager().height - windowParams.y - DensityUtils.dipToPx(context, iconSize))
                    currentEdge = Side.right;
                else
                    currentEdge = Side.bottom;
            } else if (windowParams.y <= edgeZone) {
                // Top band: y itself is the gap to the top, so it is compared with x and with the
                // gap to the right edge; top wins unless a side gap is strictly smaller.
                if (windowParams.x < windowParams.y)
                    currentEdge = Side.left;
                else if (ComponentManager.getInstance().getViewManager().width - windowParams.x - DensityUtils.dipToPx(context, iconSize) < windowParams.y) {
                    currentEdge = Side.right;
                } else
                    currentEdge = Side.top;
            } else
                if (windowParams.x + DensityUtils.dipToPx(context, iconSize) / 2 > ComponentManager.getInstance().getViewManager().width / 2)
                    currentEdge = Side.right;
                else
                    currentEdge = Side.left;

            // Outside both bands the side is chosen by which half holds the icon's centre, e.g.
            // width 1080 and x 500 give 500 + 67 = 567 > 540, so right.
            switch (currentEdge) {
                case top:
                    // Each step moves 5 px, publishes, then spins until more than 2 ms have passed
                    // since the previous step; isCancelled is checked before every step. The final
                    // step may overshoot the edge by up to 4 px, and onProgressUpdate clamps it
                    // back.
                    while (windowParams.y > 0 && !isCancelled()) {
                        windowParams.y -= 5;
                        publishProgress();

                        do {
                            now = System.currentTimeMillis() - startTime;
                        } while (now <= 2);
                        startTime = System.currentTimeMillis();
                    }
                    break;

                case left:
                    while (windowParams.x > 0 && !isCancelled()) {
                        windowParams.x -= 5;
                        publishProgress();

                        do {
                            now = System.currentTimeMillis() - startTime;
                        } while (now <= 2);
                        startTime = System.currentTimeMillis();
                    }
                    break;

                case right:
                    // Right and bottom stop at the last position where the whole icon still fits,
                    // the same limits clampX and clampY use.
                    while (windowParams.x < ComponentManager.getInstance().getViewManager().width - DensityUtils.dipToPx(context, iconSize) && !isCancelled()) {
                        windowParams.x += 5;
                        publishProgress();

                        do {
                            now = System.currentTimeMillis() - startTime;
                        } while (now <= 2);
                        startTime = System.currentTimeMillis();
                    }
                    break;

                case bottom:
                    while (windowParams.y < ComponentManager.getInstance().getViewManager().height - DensityUtils.dipToPx(context, iconSize) && !isCancelled()) {
                        windowParams.y += 5;
                        publishProgress();
                        do {
                            now = System.currentTimeMillis() - startTime;
                        } while (now <= 2);
                        startTime = System.currentTimeMillis();
                    }
                    break;

                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread for each published step: it clamps the worker's values, pushes
            // them to the window and records them, so a cancelled snap leaves savedX/savedY at the
            // last shown step.
            try {
                // Keep the point inside the screen bounds
                windowParams.x = clampX(windowParams.x);
                windowParams.y = clampY(windowParams.y);
                ComponentManager.getInstance().getViewManager().updateView(SmallPointView.this);

                savedX = clampX(windowParams.x);
                savedY = clampY(windowParams.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Reached only when the task was not cancelled; savedX/savedY were set in
                // onPreExecute, so initWindowParams takes its restore branch and reapplies the
                // full parameters at the final position.
                initWindowParams();
                ComponentManager.getInstance().getViewManager().updateView(SmallPointView.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pixel depth of the top and bottom bands where a release may snap vertically instead of
     * sideways.
     */
    private int edgeZone = 120;
    /**
     * Static, so every SmallPointView instance shares the last chosen side.
     */
    private static Side currentEdge = Side.none;
    private EdgeSnapTask moveTask;

    @Override
    public void onShow() {
        super.onShow();
        snapToEdge();
    }

    private void snapToEdge() {
        // Posting makes the task start on the main thread whatever thread calls this, after the
        // current event finishes.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null == moveTask)
                        moveTask = new EdgeSnapTask();
                    // A running snap is cancelled and replaced; under AsyncTask's default serial
                    // executor the new task waits until the old one leaves its loop at its next
                    // isCancelled check.
                    if (moveTask.getStatus() == AsyncTask.Status.RUNNING) {
                        moveTask.cancel(true);
                    }
                    moveTask = new EdgeSnapTask();
                    moveTask.execute();
                }
            });
        }
    }

    @Override
    public void onScriptRunning() {
        // Running state swaps the icon and shows the spinning loader; onScriptStopped reverses
        // both.
        iconView.setImageResource(R.drawable.icon_small_point_running);
        loadingView.setVisibility(View.VISIBLE);
        startLoading();
    }

    @Override
    public void onScriptStopped() {
        iconView.setImageResource(R.drawable.icon_small_point_normal);
        loadingView.setVisibility(View.GONE);
        stopLoading();
    }

    /**
     * Limits x to 0 through width minus the icon's pixel size, e.g. width 1080 and a 135 px icon
     * turn 1000 into 945 and -10 into 0.
     */
    private int clampX(int posX) {
        if (posX <= 0) {
            posX = 0;
        } else if (posX >= ComponentManager.getInstance().getViewManager().width - DensityUtils.dipToPx(context, iconSize)) {
            posX = ComponentManager.getInstance().getViewManager().width - DensityUtils.dipToPx(context, iconSize);
        }
        return posX;
    }

    /**
     * Same clamp on the vertical axis, against the view-manager height.
     */
    private int clampY(int posY) {
        if (posY <= 0) {
            posY = 0;
        } else if (posY >= ComponentManager.getInstance().getViewManager().height - DensityUtils.dipToPx(context, iconSize)) {
            posY = ComponentManager.getInstance().getViewManager().height - DensityUtils.dipToPx(context, iconSize);
        }
        return posY;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible again re-snaps, so the icon rests on an edge.
        if (visibility == View.VISIBLE) {
            snapToEdge();
        }
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public void onActivated(boolean isPortrait) {
        super.onActivated(isPortrait);
        // Usage reporting resumes and pauses with activation, as it does on attach and detach.
        DataReport.getInstance().onResume(getContext());
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        DataReport.getInstance().onPause(getContext());
    }
}
