/*
 * Builds a full-screen prompt page on TipsLoopView with an icon, a message, an optional retry
 * button, a looping tips line and an optional app-download ad. createView inflates the layout and
 * finds the views, and initLayoutParams sizes the page to the screen's long or short side
 * depending on orientation. showPrompt resets the retry button and the tips, shows the view, binds
 * the ad from the info given to setRecommendInfo, and then sets the text and icon. hidePrompt
 * hides the view and stops the tips.
 */
package com.veltevio.cloudmachine.prompt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.bn.TipsLoopView;
import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;

/**
 * @Description: 普通提示页面
 */
public class CommonPromptView extends TipsLoopView {
    private final static String TAG4 = CommonPromptView.class.getSimpleName();
    private ImageView iconView;
    private TextView promptText;
    private Button retryButton;
    private RecommendInfo recommendInfo;
    private View adView;
    private ImageView appIcon;
    private TextView appTitle;
    private Button downloadButton;
    private TextView appSize;
    private TextView adContent;

    public CommonPromptView(ViewGroup container, Context context, ScreenOrientation orientation, HmcpPlayerListener listener) {
        super(container, context, orientation, listener);
    }

    @Override
    protected void initState() {
        LogUtils.i(TAG4, "==" + "initData" + "==");
    }

    @Override
    protected void createView() {
        LogUtils.i(TAG4, "==" + "initView" + "==");
        rootView = View.inflate(context, R.layout.privilin_hmcp_layout_common_prompt, null);
        iconView = (ImageView) rootView.findViewById(R.id.ivPromptIcon);
        promptText = (TextView) rootView.findViewById(R.id.tvPrompt);
        retryButton = (Button) rootView.findViewById(R.id.btnRetry);
        // tipsText is a TipsLoopView field, assigned here from this layout.
        tipsText = (TextView) rootView.findViewById(R.id.tvLoopTips);

        // ad
        adView = rootView.findViewById(R.id.cp_ll_ad);
        appIcon = (ImageView) rootView.findViewById(R.id.cp_iv_app_icon);
        appTitle = (TextView) rootView.findViewById(R.id.cp_tv_app_title);
        downloadButton = (Button) rootView.findViewById(R.id.cp_btn_download);
        appSize = (TextView) rootView.findViewById(R.id.cp_tv_app_size);
        adContent = (TextView) rootView.findViewById(R.id.cp_tv_ad_content);

        // The click reads the URL from the button's tag, set in bindDownload, and opens it with an
        // ACTION_VIEW intent.
        downloadButton.setOnClickListener(new View.OnClickListener() {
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
        LogUtils.i(TAG4, "==PromptView===" + "initAddViewLayoutParams" + "===");
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        Point point = new Point();
        ConfigUtil.getScreenSize(context, point);
        // Landscape takes the larger screen side as width and portrait the smaller, e.g. 1080x2340
        // gives 2340 and 1080, however the device reports x and y.
        if (orientation == ScreenOrientation.LANDSCAPE) {
            layoutParams.width = point.x > point.y ? point.x : point.y;
        } else {
            layoutParams.width = point.x > point.y ? point.y : point.x;
        }

        if ("cloudphone".equals("tv") && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = point.x > point.y ? point.x : point.y;
        }
    }

    public void setRecommendInfo(RecommendInfo info) {
        // Only stored; it takes effect at the next showPrompt.
        this.recommendInfo = info;
    }

    private void bindDownload(RecommendInfo info) {
        if (info != null && downloadButton != null) {
            // The URL travels in the tag so the click listener from createView can read it.
            downloadButton.setText(info.downloadButtonTitle);
            downloadButton.setTag(info.downloadUrl);
            if ("cloudphone".equals("tv")) {
                downloadButton.requestFocus();
            }
        }
    }

    private void bindAd(RecommendInfo info, int type) {
        // An ad needs a non-empty downloadUrl; with one, only type 4 fills and shows the ad view,
        // and other types leave its visibility as it was, while without one it is hidden.
        if (info != null && !TextUtils.isEmpty(info.downloadUrl)) {
            if (4 == type) {
                appTitle.setText(info.gameTitle);
                appSize.setText(info.gameSize);
                appIcon.setImageBitmap(info.mImageIcon);
                bindDownload(info);
                adContent.setText(info.downloadTips);
                adView.setVisibility(View.VISIBLE);
            }
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void hideRetry() {
        if (retryButton != null) {
            // INVISIBLE keeps the button's space in the layout.
            retryButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showPrompt(String msg, int type, View.OnClickListener retryFunc) {
        LogUtils.i(TAG4, "==PromptView===" + "showPrompt" + "===" + type + "===" + msg);
        // Retry is hidden first, so it shows only when this call passes a retryFunc; an earlier
        // listener stays on the hidden button.
        hideRetry();
        if (retryFunc != null && retryButton != null) {
            retryButton.setOnClickListener(retryFunc);
            retryButton.setVisibility(View.VISIBLE);
        }
        // The tips loop is stopped on every call and restarted only for types 1 and 9.
        hideLoopTips();
        showHmcpView(false);
        // Every type uses this same exception icon.
        int bg = R.mipmap.privilin_hmcp_icon_exception_all; // icon
        // ad
        bindAd(recommendInfo, type);

        switch (type) {
            case 1:
                // For types 1 and 9 the text and icon below are still set after showLoopTips.
                showLoopTips();
                break;
            case 9:
                showLoopTips();
                break;
            default:
                break;
        }
        // The message is shown as given, including any bracketed part.
        if (promptText != null) {
            promptText.setText(msg);
        }
        if (iconView != null) {
            if (bg != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(bg);
            } else {
                iconView.setVisibility(View.GONE);
            }

        }
    }

    public void hidePrompt() {
        hideHmcpView(false);
        // Hiding stops the tip loop as well, just as showing does.
        hideLoopTips();
    }

    public void setVisibility(int visibility) {
        // Changes only the root view and leaves the tips loop alone.
        rootView.setVisibility(visibility);
    }

}
