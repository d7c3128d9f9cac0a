// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the base of the request layer (HmcpRequest): the session's ids and endpoints, the user, and the access channel.
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.Collections;

public abstract class HmcpRequestManager {
    private static final String TAG = "HmcpRequestManager";

    public static String mCloudId;

    protected Context mContext;
    protected OnHmcpSaasRequestListener mSaasListener;
    protected IWebSocket mWebSocketManager;
    protected VolleyManager mVolleyManager;
    protected UserInfo mUserInfo;
    protected String mCToken;
    protected String mDeviceId;
    protected String mAccessKeyId;
    protected String mResolutionID;
    protected String mAccessURL;
    protected String mSignature;
    protected boolean isAllowConnect2Access;

    private IWebSocket listenedSocket;

    public HmcpRequestManager(Context context, OnHmcpSaasRequestListener listener, IWebSocket webSocketManager) {
        mContext = context;
        mSaasListener = listener;
        mWebSocketManager = webSocketManager;
        start(webSocketManager);
    }

    public HmcpRequestManager(Context context, OnHmcpSaasRequestListener listener, OnInitCallBackListener initListener) {
        mContext = context;
        mSaasListener = listener;
        start(null);
    }

    private void start(IWebSocket webSocketManager) {
        initData(webSocketManager);
        getDeviceId();
        HmcpManager.getInstance().setRequestManager(this);
    }

    protected abstract void initData(IWebSocket webSocketManager);

    public abstract void requestData(Bundle bundle);

    public abstract void getDeviceId();

    public abstract void getConfigure(String cToken);

    public abstract void getCloudId();

    public abstract void getCloudService(int confirm, int opType);

    public abstract void stopCloudService();

    protected abstract void clearBackgroundProcess();

    public abstract void getCloudPoneInfo(String cToken);

    public abstract void notifySaasStatus(String actionAPI, String token);

    public abstract void switchResolution(String resolution, String token);

    /** The user's id also goes with every analytics event. */
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        CountlyUtil.mUID = userInfo == null ? null : userInfo.userId;
    }

    /**
     * Opens the access channel to mAccessURL (the query's answer, with its signature as the
     * "signature" header) once the query allowed it, after freeing memory for the stream. Its
     * opening is reported as notifySaasListenerResponse(1, url), its loss as (2, reason). The
     * callers pass 0 for type; the stand-in has one kind of access connection.
     */
    public void connect2Access(int type) {
        if (!isAllowConnect2Access || TextUtils.isEmpty(mAccessURL) || mWebSocketManager == null) {
            LogUtils.e(TAG, "connect2Access: no access url yet");
            return;
        }
        clearBackgroundProcess();
        if (listenedSocket != mWebSocketManager) {
            listenedSocket = mWebSocketManager;
            mWebSocketManager.addCallback(new IWebSocket.Callback() {
                @Override
                public void onOpen(WebSocketManager.WebSocketType socketType) {
                    if (socketType == WebSocketManager.WebSocketType.TYPE_ACCESS) {
                        notifySaasListenerResponse(1, mAccessURL);
                    }
                }

                @Override
                public void onMessage(WebSocketManager.WebSocketType socketType, String text) {
                }

                @Override
                public void onClose(WebSocketManager.WebSocketType socketType, String reason) {
                    if (socketType == WebSocketManager.WebSocketType.TYPE_ACCESS) {
                        notifySaasListenerResponse(2, reason);
                    }
                }
            });
        }
        mWebSocketManager.connect(WebSocketManager.WebSocketType.TYPE_ACCESS, mAccessURL,
                mSignature == null ? null : Collections.singletonMap("signature", mSignature));
    }

    public void dis2Access() {
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect(WebSocketManager.WebSocketType.TYPE_ACCESS);
        }
    }

    protected void notifySaasListenerResponse(int what, String message) {
        LogUtils.e(TAG, "access channel " + what + ": " + message);
    }
}
