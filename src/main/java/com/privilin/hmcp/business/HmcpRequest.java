/*
 * Sends the cloud-phone HTTP requests (configure, query, connect-style status notices and
 * resolution switch) through the inherited Volley manager, and reports each outcome to one
 * ResponseListener, tagged with one of the API name constants. init must run before any request,
 * because it stores the token, phone id, access key id, listener and video view that every request
 * reads, and it resets the analytics transaction id and sequence. Each request builds a body from
 * the access key id and a token, sets the URL on the shared Volley manager, then posts. A result
 * with code 0 calls onSuccess. A null result, a nonzero code or a transport error goes through
 * ResponseListenerFail, which notifies the listener and records a failure event chosen by API
 * name.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.AndroidInfo;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.CloudPhoneInfo;
import com.privilin.hmcp.beans.CommonMeta;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.ConnectResult;
import com.privilin.hmcp.beans.PhoneIdResult;
import com.privilin.hmcp.beans.ResolutionSwitchInfo;
import com.privilin.hmcp.beans.SwitchInfo;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.ClearBackgroundProcessUtils;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.TimeUtil;
import com.privilin.hmcp.widgets.CloudPhoneVideoView;

import java.util.HashMap;
import java.util.List;

public class HmcpRequest extends HmcpRequestManager {
    private static final String TAG = "CloudPhoneRequestManager";

    /**
     * These strings are passed back as callBackApi so the listener can tell which request
     * finished. In notifySaasStatus the connect, disconnect, refresh and release values also
     * become the last segment of the request URL.
     */
    public static final String CONFITURE_API = "configure";
    public static final String QUERY_API = "query";
    public static final String CONNECT_API = "connect";
    public static final String ACCESS_CONNECTED_NORMAL = "access_connected_normal";
    public static final String DISCONNECT_API = "disconnect";
    public static final String RERESH_API = "refresh";
    public static final String RELEASE_API = "release";
    public static final String RESOLUTION_API = "resolution";

    /**
     * Each posted request ends in exactly one of these two calls; onSuccess is given a null bundle
     * for every API except query.
     */
    public interface ResponseListener {
        void onSuccess(Bundle bundle, String callBackApi);

        void onFail(String errorMessage, String callBackApi);
    }

    private ResponseListener mResponseListener;
    /**
     * Holds the last query result, assigned before its code is checked, so it can also hold a
     * failed response.
     */
    private PhoneIdResult mPhoneInfo;
    private CloudPhoneVideoView mVideoView;
    /**
     * countlyUrl and countlyAppKey keep their values across configure calls; a later response
     * without these keys leaves the earlier values in place.
     */
    private String countlyUrl;
    private String countlyAppKey;

    public HmcpRequest(Context context, OnHmcpSaasRequestListener listener, IWebSocket webSocketManager) {
        super(context, listener, webSocketManager);
    }

    public HmcpRequest(Context context, OnHmcpSaasRequestListener listener, OnInitCallBackListener initListener) {
        super(context, listener, initListener);
    }

    /**
     * bundle and videoView must be non-null, since both are dereferenced right away. The video
     * view also becomes mSaasListener, so configure metadata reaches the view.
     */
    public void init(Bundle bundle, CloudPhoneVideoView videoView, ResponseListener responseListener) {
        mResponseListener = responseListener;
        mVideoView = videoView;
        mSaasListener = mVideoView;
        mCToken = bundle.getString("token");
        mCloudId = bundle.getString("phoneId");
        mAccessKeyId = bundle.getString(CloudPhoneVideoView.ACCESS_KEY_ID);
        mWebSocketManager = videoView.getWebSocketManager();
        AndroidInfo deviceInfo = new AndroidInfo(mContext);
        // The transaction id is an MD5 of the Android id plus the current time, so each init gets
        // a new id; the event sequence restarts at 0.
        CountlyUtil.mTransid = CryptoUtils.md5(deviceInfo.androidId + System.currentTimeMillis());
        CountlyUtil.mCloudID = mCloudId;
        CountlyUtil.mSEQ = 0;
        ConfigUtil.updateNetInfo(mContext);
    }

    @Override
    protected void initData(IWebSocket webSocketManager) {
        // Every request in this class shares this one VolleyManager, so each must set its URL just
        // before posting.
        mVolleyManager = new VolleyManager(mContext);
        mVolleyManager.setResponseFlag(true);
        // The fixed device id is copied into CountlyUtil so analytics events carry it.
        mDeviceId = "31234567";
        CountlyUtil.mDeviceID = mDeviceId;
    }

    @Override
    public void requestData(Bundle bundle) {
    }

    @Override
    public void getDeviceId() {

    }

    @Override
    public void getConfigure(final String cToken) {
        dis2Access();
        CloudPhoneInfo clientInfo = new CloudPhoneInfo();
        clientInfo.accessKeyId = mAccessKeyId;
        clientInfo.token = cToken;

        LogUtils.d(TAG, "getConfigure---request--->" + JSON.toJSONString(clientInfo));
        // Paired with ConfigRespone, which is set only when a non-null result arrives, so the two
        // bracket the round trip.
        TimeUtil.ConfigRequst = System.currentTimeMillis();
        // mCloudId comes from init; if it is null, string concatenation puts the text "null" into
        // the path.
        String url = "https://cloud-api.example/phone//" + mCloudId + "/configure";
        CountlyUtil.recordEvent("12084");
        mVolleyManager.setURL(url);
        mVolleyManager.postRequest(clientInfo, ConfigureResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {
                    final ConfigureResult configureResult = (ConfigureResult) result;
                    TimeUtil.ConfigRespone = System.currentTimeMillis();
                    if (configureResult.code == 0) {
                        List<CommonMeta> setDataInfo = configureResult.setDataInfo;
                        List<CommonMeta> interactiveTalkInfo = configureResult.interactiveTalkInfo;
                        List<SwitchInfo> switchInfo = configureResult.switchInfo;
                        HashMap<String, String> dataMap = null;
                        // The map is built only when both lists are non-null. If either is null,
                        // dataMap stays null and any switchInfo is ignored. addAll appends to the
                        // response's own setDataInfo list.
                        if (setDataInfo != null && interactiveTalkInfo != null) {
                            setDataInfo.addAll(interactiveTalkInfo);
                            dataMap = new HashMap<>();
                            // Later puts overwrite earlier ones. If setDataInfo has k "a" v "1"
                            // and interactiveTalkInfo has k "a" v "2", the map ends with a=2, and
                            // a switch entry named "a" would replace that with its enable value.
                            for (CommonMeta meta : setDataInfo) {
                                dataMap.put(meta.k, meta.v);
                            }
                            if (switchInfo != null) {
                                for (SwitchInfo switchinfo : switchInfo) {
                                    dataMap.put(switchinfo.name, switchinfo.enable);
                                }
                            }
                        }
                        if (dataMap != null && dataMap.containsKey("data_point_url")) {
                            countlyUrl = dataMap.get("data_point_url");
                        }
                        if (dataMap != null && dataMap.containsKey("data_point_appkey")) {
                            countlyAppKey = dataMap.get("data_point_appkey");
                        }
                        // Analytics starts only when both the URL and the app key are non-empty;
                        // if either is missing, null or empty, the cache is closed.
                        if (TextUtils.isEmpty(countlyUrl) || TextUtils.isEmpty(countlyAppKey)) {
                            CountlyUtil.closeCache();
                        } else {
                            CountlyUtil.init(mContext, countlyUrl, countlyAppKey);
                        }
                        // The resolution list reaches the view before the metadata callback below.
                        mVideoView.setResolutionList(configureResult.resolutionInfo);
                        if (mSaasListener != null) {
                            // dataMap may be null here when either meta list was missing from the
                            // response.
                            mSaasListener.onReceiveMetaInfos(-16711936, dataMap, configureResult.tipsInfo, configureResult.resolutionInfo, null);
                        }
                        CountlyUtil.recordEvent("12080");
                        // The success event is recorded before the listener is told, unlike the
                        // resolution and status requests.
                        mResponseListener.onSuccess(null, CONFITURE_API);
                    } else {
                        LogUtils.d(TAG, "getConfigure---respone--->" + configureResult.msg);
                        ResponseListenerFail(configureResult.msg, CONFITURE_API);
                    }
                } else {
                    LogUtils.d(TAG, "getConfigure---respone---> result = null");
                    // A null result is reported with the localized no-data string rather than a
                    // server message.
                    ResponseListenerFail(mContext.getResources().getString(R.string.privilin_hmcp_network_no_data), CONFITURE_API);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.d(TAG, "getConfigure---error--->" + errorMessage);
                ResponseListenerFail(errorMessage, CONFITURE_API);
            }
        });
    }

    @Override
    public void getCloudId() {
    }

    @Override
    public void getCloudService(int confirm, int opType) {
        LogUtils.d(TAG, "getCloudService---confirm" + confirm + "--opType--->" + opType);
        if (!TextUtils.isEmpty(mCloudId)) {
            if (opType == 2) {
                switchResolution(mResolutionID, mCToken);
            } else if (opType == 1) {
                mResponseListener.onSuccess(null, ACCESS_CONNECTED_NORMAL);
            }
        }
    }

    @Override
    public void stopCloudService() {
        if (TextUtils.isEmpty(mCloudId)) {
            LogUtils.d(TAG, "timeframe--stopCloudService--request-->mCloudId isEmpty");
            return;
        }
        notifySaasStatus(DISCONNECT_API, mCToken);
    }

    /**
     * On code 0 the view is told the new resolution first, then the listener, and the success
     * event is recorded after both. Failures are tagged RESOLUTION_API.
     */
    public void switchResolution(final String resolution, final String token) {
        ResolutionSwitchInfo switchInfo = new ResolutionSwitchInfo();
        switchInfo.accessKeyId = mAccessKeyId;
        switchInfo.token = token;
        switchInfo.resolution = resolution;
        LogUtils.d(TAG, "switchResolution---request--->" + JSON.toJSONString(switchInfo));
        String url = "https://cloud-api.example/phone//" + mCloudId + "/resolution";
        CountlyUtil.recordEvent("13014");
        mVolleyManager.setURL(url);
        mVolleyManager.postRequest(switchInfo, ConnectResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {
                    ConnectResult aResult = (ConnectResult) result;
                    LogUtils.d(TAG, "switchResolution---respone--->" + aResult.toString());
                    if (aResult.code == 0) {
                        mVideoView.onGetCloudServiceSuccess(HmcpRequestManager.mCloudId, false, resolution);
                        mResponseListener.onSuccess(null, RESOLUTION_API);
                        CountlyUtil.recordEvent("13015");
                    } else {
                        ResponseListenerFail(aResult.msg, RESOLUTION_API);
                    }
                } else {
                    LogUtils.d(TAG, "switchResolution---respone---> result = null");
                    ResponseListenerFail(mContext.getResources().getString(R.string.privilin_hmcp_network_no_data), RESOLUTION_API);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.d(TAG, "switchResolution---error--->" + errorMessage);
                ResponseListenerFail(errorMessage, RESOLUTION_API);
            }
        });
    }

    /**
     * Unlike the other requests, the URL is the phone path with no action suffix. On code 0 the
     * access URL and signature are stored in inherited fields and isAllowConnect2Access is set,
     * before the stream URLs are handed to the listener.
     */
    public void getCloudPoneInfo(final String cToken) {
        CloudPhoneInfo PoneInfo = new CloudPhoneInfo();
        PoneInfo.accessKeyId = mAccessKeyId;
        PoneInfo.token = cToken;
        // Created outside the callback and captured as final, so the callback fills it and passes
        // it to onSuccess.
        final Bundle bundle = new Bundle();
        LogUtils.d(TAG, "getCloudPoneInfo---request--->" + JSON.toJSONString(PoneInfo));
        TimeUtil.CloudPoneInfoRequst = System.currentTimeMillis();
        String url = "https://cloud-api.example/phone//" + mCloudId;
        CountlyUtil.recordEvent("13002");
        mVolleyManager.setURL(url);
        mVolleyManager.postRequest(PoneInfo, PhoneIdResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {
                    TimeUtil.CloudPoneInfoRespone = System.currentTimeMillis();
                    mPhoneInfo = (PhoneIdResult) result;
                    LogUtils.d(TAG, "getCloudPoneInfo---respone--->" + mPhoneInfo.toString());
                    if (mPhoneInfo.code == 0) {
                        mAccessURL = mPhoneInfo.accessUrl;
                        mSignature = mPhoneInfo.signature;
                        isAllowConnect2Access = true;
                        bundle.putString("videoUrl", mPhoneInfo.videoUrl);
                        bundle.putString("audioUrl", mPhoneInfo.audioUrl);
                        bundle.putString("inputUrl", mPhoneInfo.inputUrl);
                        bundle.putString("accessUrl", mPhoneInfo.accessUrl);
                        bundle.putInt("phoneType", mPhoneInfo.phoneType);
                        CountlyUtil.recordEvent("13005");
                        mResponseListener.onSuccess(bundle, QUERY_API);
                    } else {
                        LogUtils.e(TAG, "getCloudPoneInfo---respone--->" + mPhoneInfo.msg);
                        ResponseListenerFail(mPhoneInfo.msg, QUERY_API);
                    }
                } else {
                    LogUtils.e(TAG, "getCloudPoneInfo---respone---> result = null");
                    ResponseListenerFail(mContext.getResources().getString(R.string.privilin_hmcp_network_no_data), QUERY_API);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.d(TAG, "getCloudPoneInfo---error--->" + errorMessage);
                ResponseListenerFail(errorMessage, QUERY_API);
            }
        });
    }

    /**
     * actionAPI is both the URL's last path segment and the tag given to the listener, so callers
     * pass one of the API constants. Any other string is still posted, just with no event
     * recorded.
     */
    public void notifySaasStatus(final String actionAPI, String token) {
        CloudPhoneInfo aInfo = new CloudPhoneInfo();
        aInfo.accessKeyId = mAccessKeyId;
        aInfo.token = token;

        LogUtils.d(TAG, "notifyConnectResult---request--->" + JSON.toJSONString(aInfo));
        String url = "https://cloud-api.example/phone//" + mCloudId + "/" + actionAPI;
        // Picks a request event by action. Release and unknown actions record none.
        if (CONNECT_API.equals(actionAPI)) {
            CountlyUtil.recordEvent("13003");
        } else if (DISCONNECT_API.equals(actionAPI)) {
            CountlyUtil.recordEvent("13011");
        } else if (RERESH_API.equals(actionAPI)) {
            CountlyUtil.recordEvent("13004");
        } else if (RELEASE_API.equals(actionAPI)) {
        }
        mVolleyManager.setURL(url);
        mVolleyManager.postRequest(aInfo, ConnectResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {
                    ConnectResult aResult = (ConnectResult) result;
                    LogUtils.d(TAG, "notifyConnectResult---respone--->" + aResult.toString() + actionAPI);
                    if (aResult.code == 0) {
                        // Only a successful refresh also notifies the video view, passing an empty
                        // resolution. Release gets no extra step, and every action then reaches
                        // onSuccess.
                        if (CONNECT_API.equals(actionAPI)) {
                            CountlyUtil.recordEvent("13007");
                        } else if (DISCONNECT_API.equals(actionAPI)) {
                            CountlyUtil.recordEvent("13012");
                        } else if (RERESH_API.equals(actionAPI)) {
                            mVideoView.onGetCloudServiceSuccess(HmcpRequestManager.mCloudId, false, "");
                            CountlyUtil.recordEvent("13009");
                        } else if (RELEASE_API.equals(actionAPI)) {
                        }
                        mResponseListener.onSuccess(null, actionAPI);
                    } else {
                        ResponseListenerFail(aResult.msg, actionAPI);
                    }
                } else {
                    LogUtils.d(TAG, "notifyConnectResult---respone---> result = null");
                    ResponseListenerFail(mContext.getResources().getString(R.string.privilin_hmcp_network_no_data), actionAPI);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.d(TAG, "notifyConnectResult---error--->" + errorMessage);
                ResponseListenerFail(errorMessage, actionAPI);
            }
        });
    }

    @Override
    protected void notifySaasListenerResponse(int what, String message) {
        if (what == 1) {
            TimeUtil.Access = System.currentTimeMillis();
            mResponseListener.onSuccess(null, ACCESS_CONNECTED_NORMAL);
        } else {
            super.notifySaasListenerResponse(what, message);
        }
    }

    @Override
    protected void clearBackgroundProcess() {
        // A new ClearBackgroundProcessUtils is built on each call, so no state carries between
        // calls.
        new ClearBackgroundProcessUtils(mContext).cleanBackgroundProcess();
    }

    /**
     * The listener is told first, then a failure event carrying the message is picked by API name.
     * For example, api "query" records event 13006 with errorMessage. Release and unrecognised
     * names record nothing.
     */
    private void ResponseListenerFail(String errorMessage, String api) {
        mResponseListener.onFail(errorMessage, api);
        if (CONFITURE_API.equals(api)) {
            CountlyUtil.recordEvent("12081", errorMessage);
        } else if (QUERY_API.equals(api)) {
            CountlyUtil.recordEvent("13006", errorMessage);
        } else if (CONNECT_API.equals(api)) {
            CountlyUtil.recordEvent("13008", errorMessage);
        }else if (DISCONNECT_API.equals(api)) {
            CountlyUtil.recordEvent("13013", errorMessage);
        }else if (RERESH_API.equals(api)) {
            CountlyUtil.recordEvent("13010", errorMessage);
        }else if (RELEASE_API.equals(api)) {
        }else if (RESOLUTION_API.equals(api)) {
            CountlyUtil.recordEvent("13016", errorMessage);
        }
    }
}
