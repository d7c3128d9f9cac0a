/*
 * Full-screen loading overlay that animates three dots and rotates loading tips. showLoading shows
 * the first dot and starts a chain of runnables on handler2, 400 ms apart: second dot, third dot,
 * all hidden, first dot, and around again. Each step posts the next one. Tasks are created when
 * first needed and reused after that. hideLoading cancels everything queued on handler2 and hides
 * the overlay and tips.
 */
package com.veltevio.cloudmachine.bn;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privilin.hmcp.R;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;

public class DotLoadingView extends TipsLoopView {
    private static final String TAG3 = DotLoadingView.class.getSimpleName();
    /**
     * Every dot task posts to this handler, so one removeCallbacksAndMessages(null) in hideLoading
     * stops the whole loop. It is built with the no-argument constructor, so tasks run on the
     * looper of the thread that called initState.
     */
    private Handler handler2;
    private ShowSecondDotTask showSecondDotTask;
    private ShowThirdDotTask showThirdDotTask;
    private ShowFirstDotTask firstDotTask;
    private HideDotsTask hideDotsTask;
    //点样式
    private View dotFirst;
    private View dotSecond;
    private View dotThird;

    public DotLoadingView(ViewGroup parent, Context context) {
        super(parent, context);
    }

    public DotLoadingView(ViewGroup parent, Context context, ScreenOrientation mOrientation) {
        super(parent, context, mOrientation);
    }

    @Override
    protected void initState() {
        LogUtils.i(TAG3, "==initData==");
        handler2 = new Handler();
    }

    @Override
    protected void createView() {
        LogUtils.i(TAG3, "==initView==");
        rootView = View.inflate(context, R.layout.privilin_hmcp_layout_loading, null);
        dotFirst = rootView.findViewById(R.id.dotFirst);
        dotSecond = rootView.findViewById(R.id.dotSecond);
        dotThird = rootView.findViewById(R.id.dotThird);
        tipsText = rootView.findViewById(R.id.tvTips);
    }


    private class ShowFirstDotTask implements Runnable {

        @Override
        public void run() {
            LogUtils.i(TAG3, "==mShowFirstDotTask==");

            if (dotFirst != null) {
                dotFirst.setVisibility(View.VISIBLE);
            }
            // Goes on only if startAnimation has already created showSecondDotTask; the first pass
            // reaches here through HideDotsTask after startAnimation, so it is set.
            if (handler2 != null && showSecondDotTask != null) {
                handler2.postDelayed(showSecondDotTask, 400);
            }
        }
    }

    private class ShowSecondDotTask implements Runnable {

        @Override
        public void run() {
            if (dotSecond != null) {
                dotSecond.setVisibility(View.VISIBLE);
            }
            if (handler2 != null) {
                if (showThirdDotTask == null) {
                    showThirdDotTask = new ShowThirdDotTask();
                }
                handler2.postDelayed(showThirdDotTask, 400);
            }
        }
    }

    private class ShowThirdDotTask implements Runnable {
        @Override
        public void run() {
            if (dotThird != null) {
                dotThird.setVisibility(View.VISIBLE);
            }
            if (handler2 != null) {
                if (hideDotsTask == null) {
                    hideDotsTask = new HideDotsTask();
                }
                handler2.postDelayed(hideDotsTask, 400);
            }
        }
    }


    /**
     * Leaves a 400 ms gap with no dots before the cycle starts again, e.g. first at 0 ms, second
     * at 400, third at 800, blank at 1200, first again at 1600.
     */
    private class HideDotsTask implements Runnable {
        @Override
        public void run() {
            if (dotFirst != null) {
                dotFirst.setVisibility(View.INVISIBLE);
            }

            if (dotSecond != null) {
                dotSecond.setVisibility(View.INVISIBLE);
            }

            if (dotThird != null) {
                dotThird.setVisibility(View.INVISIBLE);
            }

            if (handler2 != null) {
                if (firstDotTask == null) {
                    firstDotTask = new ShowFirstDotTask();
                }
                handler2.postDelayed(firstDotTask, 400);
            }
        }
    }

    private void startAnimation() {
        LogUtils.i(TAG3, "==doAnimation==");
        if (dotFirst != null) {
            dotFirst.setVisibility(View.VISIBLE);
        }
        if (handler2 != null) {
            if (showSecondDotTask == null) {
                showSecondDotTask = new ShowSecondDotTask();
            }
            handler2.postDelayed(showSecondDotTask, 400);
        }
    }

    public void showLoading() {
        LogUtils.i(TAG3, "==showLoading==");
        startAnimation();
        showHmcpView(false);
        showLoopTips();
    }


    public void hideLoading() {
        LogUtils.i(TAG3, "==hideLoading==");
        if (handler2 != null) {
            // A null token removes every pending callback and message, ending whichever dot task
            // is queued; the dots keep the visibility they had at that moment.
            handler2.removeCallbacksAndMessages(null);
            LogUtils.i(TAG3, "==removeCallbacks==");
        }
        hideHmcpView(false);
        hideLoopTips();
    }

    @Override
    protected void initLayoutParams() {
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Width becomes the screen width in pixels, while height stays MATCH_PARENT.
        layoutParams.width = ConfigUtil.getScreenWidth(context);
    }

}
