/*
 * Plays a cloud phone inside the inherited HmcpVideoView. playDirectly copies stream addresses,
 * orientation, package name, token and phone id from a Bundle into inherited fields. Hardware and
 * button keys become "keyDown:<code>" and "keyUp:<code>" text messages on the instance WebSocket.
 * onRestart and rePlay reconnect by asking mRequestManager for cloud phone info and posting a
 * "connect" status. sendKeyboardEvent skips events while mWebSocketManager is null, which
 * getWebSocketManager fills on first call; setManager must run before onRestart or rePlay, because
 * both dereference mRequestManager.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 云手机VideoView
 */
public class CloudPhoneVideoView extends HmcpVideoView {
    private static final String TAG = "CloudPhoneVideoView";
    /**
     * 云机ID
     */
    public static final String PHONE_ID = "phoneId";
    /**
     * 音频流地址
     */
    public static final String AUDIO_URL = "audioUrl";
    /**
     * 视频流地址
     */
    public static final String VIDEO_URL = "videoUrl";
    /**
     * 数据流地址
     */
    public static final String INPUT_URL = "inputUrl";
    /**
     * 云手机类型
     */
    public static final String PHONE_TYPE = "phoneType";
    /**
     * 方向
     */
    public static final String SCREEN_ORITENTION = "screenOritention";
    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "packageName";
    /**
     * token
     */
    public static final String TOKEN = "token";

    /**
     * 请求地址
     */
    public static final String ACCESS_URL = "accessUrl";

    public static final String ACCESS_KEY_ID = "accessKeyId";

    /**
     * Prefixes that start every outgoing key message, joined to a code by a colon.
     */
    private final String KEYBOARD_DOWN = "keyDown";
    private final String KEYBOARD_UP = "keyUp";
    /**
     * Codes sent to the remote side in place of Android key codes; onButtonClick and the volume
     * handlers choose among them.
     */
    private final int KEY_MAP_HOME = 36;
    private final int KEY_MAP_MENU = 16777301;
    private final int KEY_MAP_BACK = 158;
    private final int KEY_MAP_VOLUME_UP = 115;
    private final int KEY_MAP_VOLUME_DOWN = 114;

    public CloudPhoneVideoView(Context context) {
        super(context);
        init();
    }

    public CloudPhoneVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudPhoneVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by each constructor; sets the shared static Constants.PLAY_PREPARE, so it affects
     * state outside this instance.
     */
    public void init() {
        LogUtils.d(TAG, "===init===");
        Constants.PLAY_PREPARE = true;
        mIsFirstGetCloudService = true;
    }

    /**
     * 直接播放
     */
    public void playDirectly(final Bundle bundle) {
        // Only stores values and starts nothing. Absent keys leave the fields null. The
        // orientation entry must be a ScreenOrientation or absent, since any other type fails the
        // cast.
        LogUtils.i(TAG, "===playDirectly====");
        mVideoUrl = bundle.getString(VIDEO_URL);
        mAudioUrl = bundle.getString(AUDIO_URL);
        mVInputUrl = bundle.getString(INPUT_URL);
        mOrientation = (ScreenOrientation) bundle.get(SCREEN_ORITENTION);
        mAppName = bundle.getString(PACKAGE_NAME);
        mToken = bundle.getString(TOKEN);
        setErrorListener();
        mCloudId = bundle.getString(PHONE_ID);
    }

    /**
     * Creates each manager once. The MessageManager is bound to the same WebSocketManager, so both
     * share one connection, and later calls return the existing instance.
     */
    public IWebSocket getWebSocketManager() {
        if (mWebSocketManager == null) {
            mWebSocketManager = new WebSocketManager(getContext());
        }
        if (mMessageManager == null) {
            mMessageManager = new MessageManager(getContext(), mWebSocketManager);
        }
        return mWebSocketManager;
    }

    /**
     * Gives "" when no meta map is set, but null when the map lacks the "prompt_hmcp_error" key.
     */
    public String getErrorInfo() {
        return null != mMetaInfos ? mMetaInfos.get("prompt_hmcp_error") : "";
    }

    public void onButtonClick(int action) {
        // Stays 0 for unmatched actions, so any other action still sends "keyDown:0" and
        // "keyUp:0".
        int key = 0;
        switch (action) {
            case KeyEvent.KEYCODE_HOME: // 3
                key = KEY_MAP_HOME; // 36
                break;
            case KeyEvent.KEYCODE_MENU: // 82
                key = KEY_MAP_MENU; // 16777301
                break;
            case KeyEvent.KEYCODE_BACK: // 4
                key = KEY_MAP_BACK; // 158
                break;
            default:
                break;
        }
        // Down then up are sent back to back to form one press. For example, KEYCODE_BACK (4)
        // sends "keyDown:158" then "keyUp:158".
        sendKeyboardEvent(KEYBOARD_DOWN, key);
        sendKeyboardEvent(KEYBOARD_UP, key);
    }

    private void sendKeyboardEvent(String state, int key) {
        if (null != mWebSocketManager) {
            // Builds the wire format, e.g. "keyUp:115" for volume up.
            String keyEvent = state + ":" + key;
            LogUtils.d(TAG, "sendKeyboardEvent---" + keyEvent);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, keyEvent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only volume presses are forwarded here; back sends nothing. Every case still reaches
        // super.onKeyDown, so local handling continues.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                sendKeyboardEvent(KEYBOARD_DOWN, KEY_MAP_VOLUME_UP);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                sendKeyboardEvent(KEYBOARD_DOWN, KEY_MAP_VOLUME_DOWN);
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Returns true without calling super, so the parent's onKeyUp never sees a back
            // release.
            case KeyEvent.KEYCODE_BACK:
                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                sendKeyboardEvent(KEYBOARD_UP, KEY_MAP_VOLUME_UP);
                result = super.onKeyUp(keyCode, event);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                sendKeyboardEvent(KEYBOARD_UP, KEY_MAP_VOLUME_DOWN);
                result = super.onKeyUp(keyCode, event);
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    public void setTipsInfo(List<TipsInfo> tipsInfo) {
        mTipsInfo = tipsInfo;
    }

    public void setMetaInfos(HashMap<String, String> metaInfos) {
        this.mMetaInfos = metaInfos;
    }

    /**
     * A null or empty list is ignored and leaves the current resolution unchanged.
     */
    public void setResolutionList(List<ResolutionInfo> resolutions) {
        if (null == resolutions || resolutions.size() == 0) {
            return;
        }
        HmcpManager.getInstance().setResolutionDatas(Color.GREEN, resolutions);
        // getResolution picks an entry with both extra arguments null; its id becomes the current
        // resolution and is passed with false to the overload.
        currenteResolutionID = getResolution(resolutions, null, null).id;
        setResolutionList(resolutions, currenteResolutionID, false);
    }

    @Override
    public void onPause() {
        LogUtils.i(TAG, "===onPause====");
        super.onPause();
    }

    @Override
    public void onRestart(int errorCode) {
        LogUtils.i(TAG, "===cloudphoneonRestart====" + mToken);
        // Clears the connection state before the new info request, so the reconnect starts from
        // state 0.
        curConnectState = 0;
        mRequestManager.getCloudPoneInfo(mToken);
        mRequestManager.notifySaasStatus("connect", mToken);
    }

    public void setManager(HmcpRequest manager) {
        // Passes the user info as it is at this moment; later changes to mUserInfo are not sent
        // again here.
        mRequestManager = manager;
        mRequestManager.setUserInfo(mUserInfo);
    }

    @Override
    protected void rePlay() {
        // With no package name, only an error is logged. With a null mWebSocketManager, nothing
        // happens at all.
        if (TextUtils.isEmpty(mAppName)) {
            LogUtils.e(TAG, "===rePlay mAppName==null ==");

        } else if (mWebSocketManager != null) {
            LogUtils.e(TAG, "===rePlay mWebSocketManager===="+mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)+":"+mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE));
            // Resets player state and input, starts a timer and advances the shared
            // CountlyUtil.mSEQ counter. Only then does it re-request cloud phone info and post
            // "connect", the same pair onRestart sends.
            resetState();
            mPlayerState = 0;
            isNeedShowSwitchSuccess = false;
            disconnectInput();
            createTimer();
            CountlyUtil.mSEQ++;
            mRequestManager.getCloudPoneInfo(mToken);
            mRequestManager.notifySaasStatus("connect", mToken);
        }
    }
}
