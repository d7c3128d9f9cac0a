/*
 * Runs a cloud-phone session on a CloudPhoneVideoView. start reads the token, phone id and options
 * from a Bundle, shows loading and builds an HmcpRequest that asks for configuration and phone
 * info. HmcpRequest answers through onSuccess and onFail, keyed by an action string. A "query"
 * reply starts playback and opens the access connection. Once both "access_connected_normal" and
 * "connect" have arrived, a refresh is sent. Failures clear both connection flags and show the
 * view's error text or a default string. The settings popup forwards key buttons to the video view
 * and sends exit to a confirm dialog.
 */
package com.veltevio.cloudmachine.bl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veltevio.cloudmachine.player.GamePlayController;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.widgets.CloudPhoneVideoView;

import tv.privilin.ijk.media.player.IMediaPlayer;

public class CloudPhoneManager extends GamePlayController implements HmcpRequest.ResponseListener, IMediaPlayer.OnPreparedListener {

    private String TAG = "CloudPhoneUIManager";

    private OnInitCallBackListener initListener;
    private CloudPhoneVideoView videoView2;

    /**
     * refreshWhenConnected needs both flags true; resetConnectionAndGetErrorText clears them on
     * any error.
     */
    boolean connected = false;
    boolean accessConnected = false;

    private ScreenOrientation orientation = ScreenOrientation.LANDSCAPE;
    private String token;
    private String phoneId;
    private String extraId;

    private HmcpRequest request;

    private boolean showSettingView;

    /**
     * Must run before any response arrives, since onSuccess and onFail use request, videoView2 and
     * initListener set here.
     */
    public void start(Context context, Bundle params, CloudPhoneVideoView cloudPhoneVideoView, OnInitCallBackListener initListener) {
        this.videoView2 = cloudPhoneVideoView;
        this.initListener = initListener;

        token = params.getString("token");
        phoneId = params.getString("phoneId");
        extraId = params.getString("extraId");
        // Defaults to true, so initSettingsView builds the popup unless the caller passes false.
        showSettingView = params.getBoolean("isShowSettingView", true);
        bindView(cloudPhoneVideoView);

        showLoading();

        CountlyUtil.mExtraId = extraId;
        // A missing value keeps the LANDSCAPE default; a value of another type would make the cast
        // throw.
        ScreenOrientation defaultOrientation = (ScreenOrientation) params.get("screenOritention");
        if (defaultOrientation != null) {
            this.orientation = defaultOrientation;
        }

        // This object is passed to request.init as the response listener, so the getConfigure and
        // getCloudPoneInfo replies below come back to onSuccess or onFail.
        request = new HmcpRequest(context, null, initListener);
        request.init(params, cloudPhoneVideoView, this);
        this.videoView2.setManager(request);

        CountlyUtil.openCache();
        CountlyUtil.recordEvent("10012");
        request.getConfigure(token);
        request.getCloudPoneInfo(token);

        request.notifySaasStatus("connect", token);
    }

    @Override
    protected void initSettingsView() {
        if (showSettingView) {
            settingsView = new SettingsPopupWindow(getContext2());
            settingsView.setSettingsClickListener(this);
            addSettingsView(settingsView);
        }
    }

    @Override
    public void onSettingsSwitch(int buttonCode) {
        ((CloudPhoneVideoView) videoView).onButtonClick(buttonCode);
    }

    @Override
    protected void onPlayStarted() {
        // settingsView stays null when showSettingView was false, so the popup is shown only if it
        // was built.
        SettingsPopupWindow settings = (SettingsPopupWindow) settingsView;
        if (settings != null) {
            settings.showPopupWindow(settings);
        }
    }

    @Override
    public void onSettingsButtonClicked() {
        showDialog(getContext2().getResources().getString(R.string.privilin_hmcp_exit_cloud_phone_tip),
                getContext2().getResources().getString(R.string.privilin_hmcp_cancel),
                getContext2().getResources().getString(R.string.privilin_hmcp_confirm), -1);
        if (promptDialog != null) {
            promptDialog.setListener(null);
        }
    }

    public void sendRefresh() {
        // Stores the request time in TimeUtil.RefreshRequst before notifying the service.
        TimeUtil.RefreshRequst = System.currentTimeMillis();
        request.notifySaasStatus("refresh", token);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        LogUtils.i(TAG, "player prepared");
    }

    @Override
    public void onSuccess(Bundle data, String action) {
        if ("configure".equals(action)) {
        } else if ("query".equals(action)) {
            initListener.success();
            // The reply Bundle gets package name, orientation and token added, because
            // playDirectly reads the same Bundle below.
            data.putString("packageName", "com.privilin.cloudphone");
            data.putSerializable("screenOritention", orientation);
            // When phoneType equals modeSpecial, the popup hides its resolution controls and
            // shrinks to the lower height.
            displayMode = data.getInt("phoneType");
            if (displayMode == modeSpecial) {
                SettingsPopupWindow settings = (SettingsPopupWindow) settingsView;
                if (settings != null) {
                    settings.setHasResolution(false);
                }
            }
            data.putString("token", token);
            videoView2.setOnPreparedListener(this);
            videoView2.playDirectly(data);
            // The access connection opens only after playback has been started with the reply
            // data.
            request.connect2Access(0);
        } else if ("access_connected_normal".equals(action)) {
            // refreshWhenConnected acts only once both this flag and connected are true, whichever
            // callback arrives first.
            accessConnected = true;
            refreshWhenConnected();
        } else if ("connect".equals(action)) {
            connected = true;
            refreshWhenConnected();
        } else if ("disconnect".equals(action)) {
        } else if ("refresh".equals(action)) {
        } else if ("release".equals(action)) {
        } else if ("resolution".equals(action)) {
        }
    }

    /**
     * Neither flag is cleared here, so a repeated connect callback while both are true sends
     * another refresh.
     */
    private void refreshWhenConnected() {
        if (accessConnected && connected) {
            sendRefresh();
        }
    }

    @Override
    public void onFail(String code, String action) {
        // Only the view's error text, via resetConnectionAndGetErrorText, is shown. code is logged
        // and passed to initListener.
        LogUtils.e(TAG, action + ", fail: " + code);
        showContinuePrompt(code);
        initListener.fail(code);
    }

    /**
     * Clearing both flags means a reconnect must deliver both connect callbacks again before the
     * next refresh. If the view's error text is null or empty, the privilin_hmcp_cloud_phone_error
     * string is returned instead.
     */
    public String resetConnectionAndGetErrorText() {
        accessConnected = false;
        connected = false;
        String value = videoView2.getErrorInfo();
        if (TextUtils.isEmpty(value)) {
            value = context.getResources().getString(R.string.privilin_hmcp_cloud_phone_error);
        }
        return value;
    }

    public void showContinuePrompt(String errorInfo) {
        showMessage(resetConnectionAndGetErrorText(), 999);
    }

    @Override
    protected void showError(String errorInfo, int dialogType, View.OnClickListener listener) {
        // The errorInfo argument is replaced, so every error dialog shown through here carries the
        // view's text or the default, and the connection flags are reset.
        super.showError(resetConnectionAndGetErrorText(), dialogType, listener);
    }

}
