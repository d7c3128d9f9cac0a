/*
 * Top-centred text panel used in two ways. showToast displays a message that hides itself after
 * five seconds. startCountDown shows a tip with a remaining-seconds count that a CountDownTimer
 * refreshes once per second; when the countdown completes, the panel hides and the registered
 * OnCountdownFinishListener is told. stopCountDown cancels the timer and hides the panel without
 * notifying anyone.
 */
package com.veltevio.cloudmachine.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;

/**
 * Toast message and countdown view
 */
public class ToastView extends BaseHmcpView {
    private static final String TAG = ToastView.class.getSimpleName();
    private TextView toastText;
    private CountDownTimer countDownTimer;
    private boolean stopped;
    private OnCountdownFinishListener finishListener;

    public ToastView(ViewGroup container, Context context) {
        super(container, context);
    }

    /**
     * Nothing needs initialising; createView runs next from the base constructor.
     */
    @Override
    protected void initState() {

    }

    @Override
    protected void createView() {
        rootView = View.inflate(context, R.layout.privilin_hmcp_layout_toast, null);
        toastText = (TextView) rootView.findViewById(R.id.tvToast);
    }

    /**
     * This runs after createView, so toastText already exists. The panel is 320dp by 48dp, placed
     * 25dp below the top in portrait and 18dp otherwise.
     */
    @Override
    protected void initLayoutParams() {
        int width = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_320dp);
        int height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_48dp);
        int topMargin;
        if ("cloudphone".equals("tv")) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
            height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_toast_height);
            topMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_toast_margin_top);
            toastText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                topMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_25dp);
            } else {
                topMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_18dp);
            }
        }
        layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        layoutParams.topMargin = topMargin;
        LogUtils.i(TAG, "==PromptView===initAddViewLayoutParams");
    }

    public void setFinishListener(OnCountdownFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Shows the text and schedules the five-second hide. The call is ignored if the container or
     * the views are missing.
     */
    public void showToast(String text) {
        LogUtils.i(TAG, "==show Toast===");
        if (container != null && rootView != null && toastText != null) {
            toastText.setText(text);
            showHmcpViewWithOptions(true, true);
        }
    }

    /**
     * Shows the first countdown text with no hide timer, so the panel stays up until the countdown
     * finishes or is stopped.
     */
    private void showWithoutAutoHide(long millisUntilFinished, String tip) {
        LogUtils.i(TAG, "==showNotAutoHide===");
        if (container != null && rootView != null) {
            setCountdownContent(millisUntilFinished, tip);
            showHmcpView(true);
        }
    }

    /**
     * Cancels any earlier countdown, so only one timer updates the text and reports the finish.
     * Example: startCountDown(10000, tip) shows the tip with 10 seconds at once, then updates
     * every 1000 ms until onFinish.
     */
    public void startCountDown(int totalTimeMillis, final String tip1) {
        LogUtils.i(TAG, "==startCountDown===" + totalTimeMillis);
        stopped = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(totalTimeMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.i(TAG, "==onTick===" + stopped);
                // Ticks delivered after stopCountDown set the flag are ignored.
                if (!stopped) {
                    setCountdownContent(millisUntilFinished, tip1);
                }
            }

            @Override
            public void onFinish() {
                LogUtils.i(TAG, "==onFinish===");
                // Hides the panel with its layout space kept, then notifies the listener if one is
                // set.
                hideHmcpView(true);
                if (finishListener != null) {
                    LogUtils.i(TAG, "==onGameOver===");
                    finishListener.onGameOver();
                }
            }
        };
        // The panel is shown before start(), so the full time appears immediately.
        showWithoutAutoHide(totalTimeMillis, tip1);
        countDownTimer.start();
    }

    private void setCountdownContent(long millisUntilFinished, String tip) {
        if (toastText != null && context != null) {
            // Integer division truncates, so 9999 ms gives 9 and the count shows whole seconds
            // rounded down.
            long seconds = millisUntilFinished / 1000;
            // The seconds count plus the localised seconds unit is passed with the tip to
            // StringUtils.replaceString, and the result becomes the shown text.
            String message = StringUtils.replaceString(tip, seconds + context.getString(R.string.privilin_hmcp_second));
            toastText.setText(message);
            LogUtils.i(TAG, "==setToastContent===" + message);
        }
    }

    /**
     * Sets stopped first so that any tick already queued does nothing, then cancels and drops the
     * timer and hides the panel. The finish listener is not called.
     */
    public void stopCountDown() {
        LogUtils.i(TAG, "==stopCountDown===");
        stopped = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        hideHmcpView(true);
    }

    /**
     * Receives onGameOver when a countdown runs to completion.
     */
    public interface OnCountdownFinishListener {
        void onGameOver();
    }
}
