/*
 * Floating message bar holding an icon, a prompt text and a close button. For each message,
 * showMessage repositions the bar, anchoring it either at the bottom or at the top, then sets up
 * its children and shows it through the base class with an optional five-second auto-hide.
 * Messages with a button are gated by showViewFlag: tapping close hides the bar and clears the
 * flag, so later button messages are ignored until hide() sets the flag back. Messages without a
 * button always show.
 */
package com.veltevio.cloudmachine.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.compat.ColorUtils;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.LogUtils;

public class BottomFloatingView extends BaseHmcpView implements View.OnClickListener {
    private static final String TAG5 = BottomFloatingView.class.getSimpleName();
    private ImageView exceptionIcon, closeButton;
    private TextView promptText;
    private ShowFlagResetTask resetTask;
    private Handler autoHideHandler;
    /**
     * True while messages with a close button may be shown. It is set in initState, cleared by
     * onClick and restored by hide.
     */
    private boolean showViewFlag;

    public BottomFloatingView(ViewGroup container, Context context) {
        super(container, context);
    }

    /**
     * This runs from the base constructor, which is why showViewFlag and the handler are assigned
     * here rather than by field initializers.
     */
    @Override
    protected void initState() {
        this.showViewFlag = true;
        this.autoHideHandler = new Handler();
    }

    @Override
    protected void createView() {
        // The view is inflated with a null parent; the base class attaches it to the container
        // afterwards.
        rootView = View.inflate(context, R.layout.privilin_hmcp_layout_bottom_floating_layer, null);
        exceptionIcon = (ImageView) rootView.findViewById(R.id.ivException);
        promptText = (TextView) rootView.findViewById(R.id.tvPrompt);
        closeButton = (ImageView) rootView.findViewById(R.id.btnClose);
        // Clicks on the close button are routed to onClick.
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void initLayoutParams() {
        int width = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_260dp);
        int height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_48dp);
        int bottomMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_23dp);
        layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams.bottomMargin = bottomMargin;
    }

    /**
     * View.setBackground exists from API 16; older versions take the same drawable through
     * setBackgroundDrawable.
     */
    private void setBackgroundCompat(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Lays out the bar and the prompt for this message, then shows it. anchorBottom picks bottom
     * or top placement, hasButton shows the icon and close button, and isAutoHide schedules hiding
     * after five seconds. Example: calling showMessage(text, false, true, false) after the user
     * tapped close changes nothing and leaves the bar hidden.
     */
    public void showMessage(String message, boolean anchorBottom, boolean hasButton, boolean isAutoHide) {
        LogUtils.i(TAG5, "==show===mShowViewFlag==>" + showViewFlag);
        // Button messages are skipped after the close button was tapped; messages without a button
        // pass whatever the flag holds.
        if (!hasButton || showViewFlag) {
            RelativeLayout.LayoutParams promptText_layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With a button, the text keeps 39dp from both sides and is centred vertically.
            // Without one, it is centred in the parent with no margins.
            if (hasButton || "cloudphone".equals("tv")) {
                int leftMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_39dp);
                int rightMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_39dp);
                promptText_layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
                promptText_layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                promptText_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                promptText_layoutParams.setMargins(0, 0, 0, 0);
                promptText_layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            // anchorBottom picks a bottom-anchored bar; its bottom margin is then chosen from the
            // current configuration orientation, which is checked separately from the argument.
            if (anchorBottom) {
                // The bottom bar is 260dp by 40dp. Portrait uses a 36dp bottom margin and other
                // orientations use 23dp.
                int width = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_260dp);
                int height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_40dp);
                int bottomMargin;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bottomMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_36dp);
                } else {
                    bottomMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_23dp);
                }
                layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                layoutParams.bottomMargin = bottomMargin;
            } else {
                int width, height, topMargin;
                if ("cloudphone".equals("tv")) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_toast_height);
                    topMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_toast_margin_top);
                    setBackgroundCompat(rootView, ColorUtils.getDrawable(context, R.drawable.privilin_hmcp_bt_fl_bg_with_corner_tv));
                } else {
                    // The top bar is 320dp by 48dp, placed 25dp below the top in portrait and 18dp
                    // otherwise.
                    width = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_320dp);
                    height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_48dp);
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        topMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_25dp);
                    } else {
                        topMargin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_18dp);
                    }
                }
                layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                layoutParams.topMargin = topMargin;
            }
            // updateViewLayout applies the new params to the root the base class attached. The
            // call is skipped when any of the three is missing.
            if (container != null && rootView != null && layoutParams != null) {
                container.updateViewLayout(rootView, layoutParams);
            }
            if (exceptionIcon != null) {
                if ("cloudphone".equals("tv")) {
                    exceptionIcon.setVisibility(View.VISIBLE);
                } else {
                    // The icon is visible only for messages that have a button.
                    exceptionIcon.setVisibility(hasButton ? View.VISIBLE : View.GONE);
                }
            }
            if (promptText != null) {
                if ("cloudphone".equals("tv")) {
                    promptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                promptText.setText(message);
                promptText.setLayoutParams(promptText_layoutParams);
            }
            if (closeButton != null) {
                closeButton.setVisibility(hasButton ? View.VISIBLE : View.GONE);
            }
            // isAutoHide maps to the base class's five-second timer; the first argument only
            // re-applies VISIBLE.
            showHmcpViewWithOptions(true, isAutoHide);
            LogUtils.i(TAG5, "==show===isAutoHide==>" + isAutoHide);
        }
    }

    /**
     * Hides the bar while keeping its layout space, which also cancels pending base tasks. It then
     * resets showViewFlag, so the next button message can show again.
     */
    public void hide() {
        LogUtils.i(TAG5, "==hide==");
        hideHmcpView(true);
        if (autoHideHandler != null) {
            autoHideHandler.removeCallbacks(resetTask);
            LogUtils.i(TAG5, "==onClick===postDelayed==");
        }
        this.showViewFlag = true;
    }

    @Override
    public void onClick(View v) {
        LogUtils.i(TAG5, "==onClick===");
        hideHmcpView(true);
        this.showViewFlag = false;
    }

    /**
     * Runnable that sets its owner's showViewFlag back to true when run.
     */
    private class ShowFlagResetTask implements Runnable {
        BottomFloatingView owner;

        @Override
        public void run() {
            LogUtils.i(TAG5, "==TimerTask===run==>>mShowViewFlag = true==");
            owner.showViewFlag = true;
        }
    }
}
