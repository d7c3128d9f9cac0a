/*
 * Dot loader variant with its own layout, handler and runnable chain, where exactly one of three
 * dots shows at a time: first, second, third every 400 ms, then back to first. It overrides
 * initState, createView, showLoading and hideLoading without calling super, so the parent's
 * handler2 and dot fields are never set and the parent's loop never runs. Parent and child keep
 * separate task fields under the same names. initLayoutParams sizes the overlay from the short or
 * long screen side by orientation, and scales the dot container and padding from the long side.
 */
package com.veltevio.cloudmachine.bn;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;

public class MiguLoadingView extends DotLoadingView {
    /**
     * Separate from DotLoadingView's handler2, which stays null because initState is overridden.
     */
    private Handler handler3;
    private ShowSecondDotTask showSecondDotTask;
    private ShowThirdDotTask showThirdDotTask;
    private ShowFirstDotTask firstDotTask;

    //点样式
    private View dotFirst2;
    private View dotSecond2;
    private View dotThird2;

    private LinearLayout container2;

    private LinearLayout loadingLayout;

    private TextView loadingText;

    public MiguLoadingView(ViewGroup parent, Context context, ScreenOrientation mOrientation) {
        super(parent, context, mOrientation);
    }


    @Override
    protected void initState() {
        LogUtils.i("MiguLoadingView", "==initData==");
        handler3 = new Handler();
    }

    @Override
    protected void createView() {
        LogUtils.i("MiguLoadingView", "==initView==");
        rootView = View.inflate(context, R.layout.privilin_hmcp_layout_miguloading, null);
        dotFirst2 = rootView.findViewById(R.id.dotFirst);
        dotSecond2 = rootView.findViewById(R.id.dotSecond);
        dotThird2 = rootView.findViewById(R.id.dotThird);
        container2 = rootView.findViewById(R.id.linearLayout);
        loadingLayout = rootView.findViewById(R.id.miguloadinglinearLayout);
        loadingText = rootView.findViewById(R.id.tvLoading);
        tipsText = rootView.findViewById(R.id.tvTips);
        // The loading label is hidden right after inflation, leaving only the dots and tips.
        loadingText.setVisibility(View.GONE);
    }


    private class ShowFirstDotTask implements Runnable {

        @Override
        public void run() {
            LogUtils.i("MiguLoadingView", "==mShowFirstDotTask==");
            if (dotFirst2 != null) {
                dotFirst2.setVisibility(View.VISIBLE);
                // Only dotFirst2 is null-checked; the other two dots are expected from the same
                // layout.
                dotSecond2.setVisibility(View.INVISIBLE);
                dotThird2.setVisibility(View.INVISIBLE);
            }
            // showSecondDotTask exists once startAnimation has run, which always comes before this
            // task is first posted.
            if (handler3 != null && showSecondDotTask != null) {
                handler3.postDelayed(showSecondDotTask, 400);
            }
        }
    }

    private class ShowSecondDotTask implements Runnable {

        @Override
        public void run() {
            if (dotSecond2 != null) {
                dotFirst2.setVisibility(View.INVISIBLE);
                dotSecond2.setVisibility(View.VISIBLE);
                dotThird2.setVisibility(View.INVISIBLE);
            }
            if (handler3 != null) {
                if (showThirdDotTask == null) {
                    showThirdDotTask = new ShowThirdDotTask();
                }
                handler3.postDelayed(showThirdDotTask, 400);
            }
        }
    }

    private class ShowThirdDotTask implements Runnable {
        @Override
        public void run() {
            if (dotThird2 != null) {
                dotFirst2.setVisibility(View.INVISIBLE);
                dotSecond2.setVisibility(View.INVISIBLE);
                dotThird2.setVisibility(View.VISIBLE);
            }
            if (handler3 != null) {
                if (firstDotTask == null) {
                    firstDotTask = new ShowFirstDotTask();
                }
                handler3.postDelayed(firstDotTask, 400);
            }
        }
    }

    private void startAnimation() {
        LogUtils.i("MiguLoadingView", "==doAnimation==");
        if (dotFirst2 != null) {
            dotFirst2.setVisibility(View.VISIBLE);
            dotSecond2.setVisibility(View.INVISIBLE);
            dotThird2.setVisibility(View.INVISIBLE);
        }
        if (handler3 != null) {
            // Clears any queued step first, so calling showLoading again restarts at the first dot
            // instead of running two chains side by side.
            handler3.removeCallbacksAndMessages(null);
            if (showSecondDotTask == null) {
                showSecondDotTask = new ShowSecondDotTask();
            }
            handler3.postDelayed(showSecondDotTask, 400);
        }
    }

    @Override
    public void showLoading() {
        LogUtils.i("MiguLoadingView", "==showLoading==");
        startAnimation();
        showHmcpView(false);
        showLoopTips();
    }


    @Override
    public void hideLoading() {
        LogUtils.i("MiguLoadingView", "==hideLoading==");
        if (handler3 != null) {
            // The dots keep whatever visibility they had when the loop was cancelled.
            handler3.removeCallbacksAndMessages(null);
            LogUtils.i("MiguLoadingView", "==removeCallbacks==");
        }
        hideHmcpView(false);
        hideLoopTips();
    }

    @Override
    protected void initLayoutParams() {
        int screenWidth = ConfigUtil.getScreenWidth(context);
        int screenHeight = ConfigUtil.getScreenHeight(context);

        // Portrait uses the shorter side as width and landscape the longer, e.g. on a 1080x2340
        // screen portrait gives 1080 and landscape 2340; height stays MATCH_PARENT in both cases.
        if (ScreenOrientation.PORTRAIT == orientation) {
            LogUtils.i("MiguLoadingView", "ScreenOrientation.PORTRAIT==mOrientation");
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            if (screenWidth > screenHeight) {
                layoutParams.width = screenHeight;
            } else {
                layoutParams.width = screenWidth;
            }
        } else {
            LogUtils.i("MiguLoadingView", "ScreenOrientation.PORTRAIT!=mOrientation");
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            if (screenWidth > screenHeight) {
                layoutParams.width = screenWidth;
            } else {
                layoutParams.width = screenHeight;
            }
        }
        // sized from the longer screen side in either orientation
        int padding = (int) ((screenWidth <= screenHeight ? screenHeight : screenWidth) / 10.32);
        // e.g. long side 2340: padding = (int)(2340 / 10.32) = 226, paddingRight = (int)(226 /
        // 3.35) = 67, paddingBottom = (int)(226 / 3.2) = 70.
        int paddingRight = (int) (padding / 3.35);
        int paddingBottom = (int) (padding / 3.2);
        // Makes the container a padding-by-padding square. createView must have run first, since
        // container2 and loadingLayout are set there.
        container2.getLayoutParams().height = padding;
        container2.getLayoutParams().width = padding;
        loadingLayout.setPadding(0, 0, paddingRight, paddingBottom);
        LogUtils.i("MiguLoadingView", "layoutParams.width =" + layoutParams.width);
    }
}
