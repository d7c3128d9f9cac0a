// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the cloud-phone video view (a renderer: a plain FrameLayout that draws no video). It keeps the stream it is asked to play (mVideoUrl, mAudioUrl, mVInputUrl), opens the input channel (inputUrl) when it plays, sends messages over the message channel, and reports to its UI listener (status JSON, see StatusCallbackUtil) and to the player listener, which is the activity hosting the view when that activity is an HmcpPlayerListener.
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.OnHmcpSaasRequestListener;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class HmcpVideoView extends IjkVideoView implements OnHmcpSaasRequestListener {
    private static final String TAG = "HmcpVideoView";
    /** The cloud service state of a playing stream (HmcpUIListener.CloudServiceState). */
    private static final int STATE_PLAYING = 3;

    public HmcpPlayerListener mListener;
    public ScreenOrientation mOrientation;
    public String mVideoUrl;
    public String mAudioUrl;
    public String mVInputUrl;
    public String mAppName;
    public HashMap<String, String> mMetaInfos;
    public List<TipsInfo> mTipsInfo;
    public IntroImageInfo mIntroImageInfo;
    public List<ResolutionInfo> mResolutionList;
    public ResolutionInfo mCurResolution;
    public ResolutionInfo mSetResolution;
    public ResolutionInfo resolutionInfo;
    public int mBitRate;
    public int mPlayerState;
    public int screenWidth;
    public int screenHeight;
    public boolean turnOffVideo;
    public boolean mLodingShow;
    public boolean isNetworkOk = true;
    public boolean mSwitchAuto;

    protected HmcpRequestManager mRequestManager;
    protected IWebSocket mWebSocketManager;
    protected MessageManager mMessageManager;
    protected UserInfo mUserInfo;
    protected String mToken;
    protected String mCloudId;
    protected String currenteResolutionID;
    protected int curConnectState;
    protected boolean mIsFirstGetCloudService;
    protected boolean isNeedShowSwitchSuccess;

    private IWebSocket errorListenedSocket;

    public HmcpVideoView(Context context) {
        super(context);
        init(context);
    }

    public HmcpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HmcpVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (context instanceof HmcpPlayerListener) {
            mListener = (HmcpPlayerListener) context;
        }
        screenWidth = ConfigUtil.getScreenWidth(context);
        screenHeight = ConfigUtil.getScreenHeight(context);
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        if (mRequestManager != null) {
            mRequestManager.setUserInfo(userInfo);
        }
    }

    /** From now on a drop of the input channel while playing is reported to the player listener. */
    protected void setErrorListener() {
        if (mWebSocketManager == null || errorListenedSocket == mWebSocketManager) {
            return;
        }
        errorListenedSocket = mWebSocketManager;
        mWebSocketManager.addCallback(new IWebSocket.Callback() {
            @Override
            public void onOpen(WebSocketManager.WebSocketType type) {
            }

            @Override
            public void onMessage(WebSocketManager.WebSocketType type, String text) {
            }

            @Override
            public void onClose(WebSocketManager.WebSocketType type, String reason) {
                if (type == WebSocketManager.WebSocketType.TYPE_INSTANCE && mPlayerState == STATE_PLAYING && mListener != null) {
                    mListener.onError(ErrorType.OTHER, reason);
                }
            }
        });
    }

    @Override
    public void onReceiveMetaInfos(int requestCode, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfo,
                                   List<ResolutionInfo> resolutions, IntroImageInfo introImageInfo) {
        mMetaInfos = metaInfos;
        mTipsInfo = tipsInfo;
        mResolutionList = resolutions;
        mIntroImageInfo = introImageInfo;
        postStatus(33, "");
    }

    /** The entry with this id, else with this name, else the first; null for an empty list. */
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutions, String id, String name) {
        if (resolutions == null || resolutions.isEmpty()) {
            return null;
        }
        for (ResolutionInfo info : resolutions) {
            if ((id != null && id.equals(info.id)) || (name != null && name.equals(info.name))) {
                return info;
            }
        }
        return resolutions.get(0);
    }

    public void setResolutionList(List<ResolutionInfo> resolutions, String currentId, boolean switchResolution) {
        mResolutionList = resolutions;
        currenteResolutionID = currentId;
        mCurResolution = getResolution(resolutions, currentId, null);
        JSONObject data = new JSONObject();
        try {
            data.put("defaultChoiceId", currentId);
            data.put("switchResolution", switchResolution);
            data.put("resolutionList", resolutions != null);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
        postStatus(20, data.toString());
    }

    /** The user picked another resolution: the request layer asks the cloud for it. */
    public void onSwitchResolution(int requestCode, ResolutionInfo info, int index) {
        if (info == null || mRequestManager == null) {
            return;
        }
        mSetResolution = info;
        isNeedShowSwitchSuccess = true;
        mRequestManager.switchResolution(info.id, mToken);
    }

    /**
     * The cloud service is ready (after a refresh, or with the new resolution id after a switch):
     * the stream plays. The callers pass false as the second argument; the stand-in has no use for it.
     */
    public void onGetCloudServiceSuccess(String cloudId, boolean reserved, String resolution) {
        mCloudId = cloudId;
        if (!TextUtils.isEmpty(resolution)) {
            currenteResolutionID = resolution;
            mCurResolution = getResolution(mResolutionList, resolution, null);
            if (isNeedShowSwitchSuccess) {
                isNeedShowSwitchSuccess = false;
                postStatus(2, resolution);
            }
        }
        mIsFirstGetCloudService = false;
        play();
    }

    /**
     * Plays the kept stream: opens the input channel, then reports prepared, the playing state
     * and statuses 102 (prepare play), 22 (the first frame is up: loading over) and 101 (play
     * started), and onSuccess to the player listener.
     */
    public void play() {
        if (TextUtils.isEmpty(mVideoUrl)) {
            LogUtils.e(TAG, "play: no stream yet");
            return;
        }
        if (mWebSocketManager != null && !TextUtils.isEmpty(mVInputUrl)
                && !mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            mWebSocketManager.connect(WebSocketManager.WebSocketType.TYPE_INSTANCE, mVInputUrl, null);
        }
        mPlayerState = STATE_PLAYING;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mMediaPlayer);
        }
        if (mUIListener != null) {
            mUIListener.CloudServiceState(STATE_PLAYING);
        }
        postStatus(102, "");
        postStatus(22, "");
        postStatus(101, "");
        if (mListener != null) {
            mListener.onSuccess();
        }
    }

    /** Starts the session over (the retry of an error prompt). */
    public void startPlay() {
        rePlay();
    }

    /** Reconnects after a drop. */
    public void reconnection() {
        onRestart(0);
    }

    protected void rePlay() {
        play();
    }

    public void onRestart(int errorCode) {
        rePlay();
    }

    public void release() {
        disconnectInput();
    }

    public void resetState() {
        curConnectState = 0;
        mBitRate = 0;
    }

    public void disconnectInput() {
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect(WebSocketManager.WebSocketType.TYPE_INSTANCE);
        }
    }

    /** The stand-in keeps no start timer of its own (the app has one). */
    public void createTimer() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Ends the session: the stream, both channels, and the cloud service. */
    public void onStop() {
        release();
        if (mRequestManager != null) {
            mRequestManager.stopCloudService();
            mRequestManager.dis2Access();
        }
        mPlayerState = 0;
    }

    @Override
    public void onExitGame() {
        release();
        if (mListener != null) {
            mListener.onExitQueue();
        }
    }

    public void sendMessage(String payload, MessageType type, OnSendMessageListener listener) {
        if (mMessageManager == null) {
            if (listener != null) {
                listener.result(false, "message channel not open");
            }
            return;
        }
        mMessageManager.sendMessage(payload, type, listener);
    }

    /** Tells the player listener the stream stopped: scene "stop" with the reason and interval. */
    public void sendSceneStopMessage(long interval, String reason) {
        if (mListener == null) {
            return;
        }
        try {
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("reason", reason);
            extraInfo.put("interval", String.valueOf(interval));
            JSONObject scene = new JSONObject();
            scene.put("sceneId", "stop");
            scene.put("extraInfo", extraInfo);
            mListener.onSceneChanged(scene.toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /** What the view shows now, as a bitmap; null before it has a size. */
    public Bitmap getShortcut() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    private void postStatus(int status, String data) {
        if (mUIListener == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(StatusCallbackUtil.STATUS, status);
            json.put(StatusCallbackUtil.DATA, data);
            mUIListener.HmcpPlayerStatus(json.toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
        }
    }
}
