/*
 * A variant of CommonPromptView whose page has retry and close buttons; close hides the page and
 * calls onExitGame on the IjkVideoView passed in. It inflates its own layout into its own view
 * fields, and because createView and showPrompt are overridden, the parent's view fields are not
 * filled. showPrompt chooses buttons and tips by type, drops the message text from the first '['
 * on, and makes the view visible last.
 */
package com.veltevio.cloudmachine.prompt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.IjkVideoView;

/**
 * @Description: 带重试和关闭按钮的提示页面
 */
public class MiguPromptView extends CommonPromptView implements View.OnClickListener {
    private Button closeButton;
    private ImageView iconView;
    private RecommendInfo recommendInfo2;
    private TextView promptText;
    private Button retryButton;
    private View adView2;
    private ImageView appIcon2;
    private TextView appTitle2;
    private Button downloadButton2;
    private TextView appSize2;
    private TextView adContent2;
    /**
     * onClick calls onExitGame on it, so it must be non-null when close is tapped.
     */
    public IjkVideoView videoView;

    public MiguPromptView(ViewGroup container, Context context, ScreenOrientation orientation, HmcpPlayerListener listener, IjkVideoView videoView) {
        // The super constructor runs before videoView is assigned, so anything it triggers sees
        // videoView as null.
        super(container, context, orientation, listener);
        this.videoView = videoView;
    }

    @Override
    protected void createView() {
        LogUtils.i("MiguPromptView", "==" + "initView" + "==");
        // Uses a different layout resource with the same view ids as the parent's layout.
        rootView = View.inflate(context, R.layout.privilin_hmcp_layout_migucommon_prompt, null);
        iconView = rootView.findViewById(R.id.ivPromptIcon);
        promptText = rootView.findViewById(R.id.tvPrompt);
        retryButton = rootView.findViewById(R.id.btnRetry);
        tipsText = rootView.findViewById(R.id.tvLoopTips);
        // closeButton exists only in this layout.
        closeButton = rootView.findViewById(R.id.prompt_btnClose);

        // ad
        adView2 = rootView.findViewById(R.id.cp_ll_ad);
        appIcon2 = rootView.findViewById(R.id.cp_iv_app_icon);
        appTitle2 = rootView.findViewById(R.id.cp_tv_app_title);
        downloadButton2 = rootView.findViewById(R.id.cp_btn_download);
        appSize2 = rootView.findViewById(R.id.cp_tv_app_size);
        adContent2 = rootView.findViewById(R.id.cp_tv_ad_content);
        downloadButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = (String) view.getTag();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void initLayoutParams() {
        LogUtils.i("MiguPromptView", "==PromptView===" + "initAddViewLayoutParams" + "===");
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        Point point = new Point();
        ConfigUtil.getScreenSize(context, point);
        // Same sizing as CommonPromptView: landscape uses the longer screen side and portrait the
        // shorter.
        if (orientation == ScreenOrientation.LANDSCAPE) {
            layoutParams.width = point.x > point.y ? point.x : point.y;
        } else {
            layoutParams.width = point.x > point.y ? point.y : point.x;
        }

        if ("cloudphone".equals("tv") && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = point.x > point.y ? point.x : point.y;
        }
    }

    @Override
    public void setRecommendInfo(RecommendInfo info) {
        this.recommendInfo2 = info;
    }

    private void showRetryAndClose(View.OnClickListener retryFunc) {
        // Both buttons must exist; each then gets a label from string resources and is shown,
        // retry takes the caller's listener and close goes to onClick, so a null retryFunc leaves
        // retry visible with no listener.
        if (retryButton != null && closeButton != null) {
            retryButton.setText(R.string.privilin_hmcp_retry);
            closeButton.setText(R.string.privilin_hmcp_close);
            retryButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            if ("cloudphone".equals("tv")) {
                retryButton.requestFocus();
                closeButton.requestFocus();
            }
            retryButton.setOnClickListener(retryFunc);
            closeButton.setOnClickListener(this);
        }
    }

    private void hideRetry() {
        if (retryButton != null) {
            // GONE, unlike the parent's INVISIBLE, frees the button's space; close keeps its
            // onClick listener, but its visibility is not changed here.
            retryButton.setVisibility(View.GONE);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void showPrompt(String msg, int type, View.OnClickListener retryFunc) {
        LogUtils.i("MiguPromptView", "==PromptView===" + "showPrompt" + "===" + type + "===" + msg);
        // Retry is hidden on every call and shown again only for types 50 and 999, through
        // showRetryAndClose.
        hideRetry();
        hideLoopTips();
        int bg = R.mipmap.privilin_hmcp_icon_exception_all; // icon
        switch (type) {
            case 1:
                LogUtils.i("MiguPromptView", "HmcpVideoView.OPERATION_INTERVAL_TIME");
                showLoopTips();
                break;
            // Types 3, 4 and 21 call hideRetry again, with the same result as the call above.
            case 3:
            case 4:
                hideRetry();
                break;
            case 9:
                showLoopTips();
                break;
            case 21:
                hideRetry();
                break;
            case 50:
            case 999:
                showRetryAndClose(retryFunc);
                break;
            case 1000:
                // Type 1000 returns before any text or icon change, although the tip loop above
                // has already been stopped.
                return;
            default:
                break;
        }

        // keep only the text before the first '['
        String message = msg.split("\\[")[0];

        if (promptText != null) {
            LogUtils.i("MiguPromptView", message);
            promptText.setText(message);
        }
        if (iconView != null) {
            LogUtils.i("MiguPromptView", "iconID:" + bg);
            if (bg != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(bg);
            } else {
                iconView.setVisibility(View.GONE);
            }

        }
        // The view is shown only after the text and icon are set; type 1000 returns earlier and
        // never makes it visible.
        showHmcpView(false);
    }

    @Override
    public void hidePrompt() {
        // Only the root view is set GONE; unlike the parent, hideLoopTips is not called.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Only the close button routes here, and the page is hidden before onExitGame is called.
        if (v.getId() == R.id.prompt_btnClose) {
            LogUtils.i("MiguPromptView", "onClick:R.id.prompt_btnClose");
            hidePrompt();
            videoView.onExitGame();
        }
    }
}
