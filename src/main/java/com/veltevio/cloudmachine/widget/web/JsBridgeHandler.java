/*
 * Handles commands sent from web pages through the JsBridge base. It adds its own command names to
 * the base list and implements handlers that show dialogs and toasts, report login data, and run
 * login, logout, phone binding and sharing. Title and close requests are forwarded to a
 * WebViewListener. Replies go back to the page through callJSCallback or through an injected
 * javascript: URL naming the page's callback. The dialog-based handlers need an Activity from
 * DialogManager's weak reference and do nothing when it is gone.
 */
package com.veltevio.cloudmachine.widget.web;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.dialog.CommonDialogs;
import com.veltevio.cloudmachine.dialog.DialogManager;
import com.veltevio.cloudmachine.bindgate.PhoneBindManager;
import com.veltevio.cloudmachine.config.ApkDirs;
import com.veltevio.cloudmachine.config.AppKeys;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.share.model.ShareParams;
import com.veltevio.cloudmachine.login.LoginCallback;
import com.veltevio.cloudmachine.login.LoginManager;
import com.veltevio.cloudmachine.proto.AccountProto;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.util.AuthUtil;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.webcore.JsBridge;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.module.common.CommonEvents.RechargeResultEvent;
import com.veltevio.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHandler extends JsBridge {

    /**
     * May be null, in which case title and close requests are dropped.
     */
    private WebViewListener listener;
    /**
     * Reported to the page as packageName, with null sent as an empty string.
     */
    private String packageName;

    public JsBridgeHandler(WebViewListener listener, String packageName){
        super();
        this.listener = listener;
        this.packageName = packageName;
    }

    @Override
    protected String[] getSupportCmds() {
        String[] cmds = {
                "showConfirm",
                "showToast",
                "setWebViewTitle",
                "authorize",
                "getAuthentication",
                "jumpToLogin",
                "logout",
                "rechargeCallback",
                "closeWebView",
                "openBindPhoneView",
                "share",
        };

        // The base class's commands are kept, and these are appended through mergeCmds.
        return mergeCmds(super.getSupportCmds(), cmds);
    }


    //显示Confirm弹窗
    @Override
    protected void jsCallback_showConfirm(String param, final String callback, final WebView webView) {
        try {

            // Both title and content are required. If either is missing, getString throws, the
            // exception is logged, and no dialog or callback follows.
            JSONObject jObject = new JSONObject(param);
            String title = jObject.getString("title");
            String content = jObject.getString("content");

            Activity activity = null;
            // Both the reference and its referent are checked, since the Activity may already have
            // been collected.
            if (DialogManager.getInstance().getActivityRef() != null && DialogManager.getInstance().getActivityRef().get() != null) {
                activity = (Activity) DialogManager.getInstance().getActivityRef().get();
            }
            if (activity != null) {
                final Activity finalActivity = activity;
                CommonDialogs.DialogConfig dc = new CommonDialogs.DialogConfig();
                dc.title = title;
                dc.cancelable = false;
                dc.confirmText = activity.getString(R.string.common_ok);
                dc.cancelText = activity.getString(R.string.common_cancel);
                dc.message = content;
                // Cancel answers the page with "0" and confirm with "1".
                dc.cancelListener = new View.OnClickListener() {@Override public void onClick(View view) {
                    callJSCallback_forSDK(finalActivity, callback, "0", true, webView);
                }};
                dc.confirmListener = new View.OnClickListener() {@Override public void onClick(View view) {
                    callJSCallback_forSDK(finalActivity, callback, "1", true, webView);
                }};
                DialogManager.getInstance().show(100001, dc);
                DialogManager.getInstance().getActivityRef().get();
            }

        } catch (Exception e) {
            Logger.error("WebViewJSManager", e);
        }
    }

    //Webview 显示toast
    @Override
    protected void jsCallback_showToastFromWebview(String toast) {
        // Null or empty text shows nothing.
        if(!TextUtils.isEmpty(toast)) {
            ToastUtil2.show(toast);
        }
    }

    //Webview 设置标题
    @Override
    protected void jsCallback_setViewTitleFromWebview(final String jviewTitle) {
        Logger.debug("WebViewJSManager_SimpleWebViewActivity", "setViewTitleFromWebview  " + System.currentTimeMillis());
        if(listener != null) {
            listener.notifyWebviewSetTitle(jviewTitle);
        }
    }

    // 授权
    @Override
    protected void jsCallback_authorize(WebView webView, String reqId, String argJSON) {
        Logger.debug("WebViewJSManager", "jsCallback_authorize");
        // The reply, addressed by reqId, is the JSON from buildAuthParams.
        callJSCallback(webView, reqId, buildAuthParams());
    }


    //获取登录信息
    @Override
    protected void jsCallback_getAuthentication(WebView webView, String callback) {
        Logger.debug("WebViewJSManager", "jsCallback_getAuthentication");
        AccountProto.UserProfile accountInfo = UserSession.getUser();
        ApiResult.UserInfo2 userInfo = DeviceInfo.buildCommonHead();
        // Builds a javascript: URL that calls the page's callback function with status "200" and
        // an object literal. The values sit inside single quotes, so the nickname and avatar URL
        // first pass through escapeJs. A null value is printed by %s as null.
        runJSInvokeCallback(String.format("javascript:void((function(){%s(%s,{login_Key:'%s',uuid:'%s'," +
                        "uin:'%s',productID:'%s',version:'%s',platformType:'%s',packageName:'%s',channelID:'%s'," +
                        "nick_name:'%s',vip_level:'%s',small_head_icon:{thumbnail_url:'%s'}})})())",
                callback, "200", accountInfo.getToken(), userInfo.getUuid(), "" + accountInfo.getUid(),
                "" + userInfo.getProductId().getNumber(), userInfo.getAppVersion(), "" + userInfo.getPlatformType().getNumber(), packageName == null ? "" : packageName, "" + ApkDirs.channelId,
                escapeJs(accountInfo.getNickName()), "" + accountInfo.getVipLevel(), escapeJs(accountInfo.getAvatarUrl())), webView);
    }

    // 转义反斜杠、单引号和换行，避免破坏拼接的脚本
    private static String escapeJs(String value) {
        // Null stays null rather than becoming an empty string.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again. For example, it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Wraps the login parameter string from AuthUtil, built from the current session's uin and
     * key, in an object under the key params.
     */
    protected String buildAuthParams() {
        String params = AuthUtil.buildLoginParams("" + UserSession.getInstance().getUin(), UserSession.getInstance().getKey(),
                AppKeys.appId, DeviceInfo.buildCommonHead().getProductId().getNumber(), DeviceInfo.sdkVersion, false);
        JSONObject json = new JSONObject();
        try {
            json.put("params", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    @Override
    protected void jsCallback_jumpToLoginByWebview(String argJSON, final String callback, final WebView webView) {

        // Only a successful login (errCode 0) answers the page, with fresh auth params; after a
        // failure the page gets no reply.
        LoginManager.getInstance().login(new LoginCallback() {

            @Override
            public void onResult(int errCode, int loginStatus) {

                Logger.debug("WebViewJSManager", "jsCallback_jumpToLoginByWebview onLoginFinish errCode:" + errCode);
                if (errCode == 0) {
                    callJSCallback(webView, callback, buildAuthParams());
                }
            }
        });
    }


    //退出登录
    @Override
    protected void jsCallback_logout(String param, final String callback, final WebView webView) {
        UserSession.logout();
        // Once the session is cleared, the page's own param is echoed back unchanged.
        callJSCallback(webView, callback, param);
    }


    //充值回调
    @Override
    protected void jsCallback_rechargeCallback(String param) {

        Logger.debug("WebViewJSManager", "jsCallback_rechargeCallback--param:" + param);
        try {
            JSONObject jObject = new JSONObject(param);
            // The result field must be an int. Malformed JSON or a missing field is printed, and
            // no event is posted.
            int result = jObject.getInt("result");
            // Posted on the default EventBus so that any subscriber to RechargeResultEvent learns
            // the outcome.
            EventBus.getDefault().post(new RechargeResultEvent().setCode(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void jsCallback_closeWebView() {
        if(listener != null) {
            listener.notifyWebviewClose();
        }
    }

    //绑定手机号
    @Override
    protected void jsCallback_openBindPhoneView(String param,  final String callback, final WebView webView) {
        Logger.debug("WebViewJSManager", "jsCallback_rechargeCallback--param:" + param);
        Logger.debug("WebViewJSManager", "jsCallback_rechargeCallback--callback:" + callback);

        // The check starts from the current top activity. The page gets {"result":1} once a phone
        // is bound and {"result":0} on cancel, without the phone number.
        PhoneBindManager.getInstance().checkPhoneBinding(AppNavigator.getTopActivity(), new PhoneBindManager.Callback() {
            @Override
            public void onCancel() {
                Logger.debug("WebViewJSManager", "bind Phone fail");
                try {
                    JSONObject object = new JSONObject();
                    object.put("result", 0);
                    callJSCallback(webView, callback, object.toString());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPhoneBound(String phoneNum) {
                Logger.debug("WebViewJSManager", "bind Phone succ");
                try {
                    JSONObject object = new JSONObject();
                    object.put("result", 1);
                    callJSCallback(webView, callback, object.toString());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void jsCallback_share(String param, final String callback, final WebView webView) {
        try {
            // All four share fields are required; a missing one throws JSONException and no dialog
            // opens. The page's callback is not called in either case.
            JSONObject jObject = new JSONObject(param);

            String shareIconUrl = jObject.getString("shareIcon");
            String shareTitle = jObject.getString("shareTitle");
            String shareContent = jObject.getString("shareContent");
            String shareUrl = jObject.getString("shareUrl");

            Logger.debug("WebViewJSManager", "ShareIconUrl:" + shareIconUrl);
            Logger.debug("WebViewJSManager", "shareTitle:" + shareTitle);
            Logger.debug("WebViewJSManager", "shareContent:" + shareContent);
            Logger.debug("WebViewJSManager", "shareUrl:" + shareUrl);

            ShareParams params = new ShareParams(
                    shareTitle,
                    shareUrl,
                    shareIconUrl,
                    shareContent,
                    null);
            params.setListener(ShareUtils.createShareListener(params));
            // Without a live Activity from DialogManager, the share request is dropped silently.
            Object activityObj = DialogManager.getInstance().getActivityRef() != null ? DialogManager.getInstance().getActivityRef().get() : null;
            if (activityObj != null) {
                ShareUtils.createShareDialog((Activity) activityObj, params).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the hosting screen to react to title changes and close requests from the
     * page.
     */
    public interface WebViewListener {
        public void notifyWebviewSetTitle(String title);
        public void notifyWebviewClose();
    }
}
