package com.veltevio.cloudmachine.webcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Commands a web page sends to the app: the page calls window.JsBridge.callNative(cmd, param,
 * callback); commands this bridge supports (getSupportCmds) run its jsCallback_ hook on the main
 * thread. Answers go back as a call of the page's callback function: callback(code, data).
 */
public class JsBridge {
    public static final String NAME = "JsBridge";

    private final Handler handler = new Handler(Looper.getMainLooper());

    protected String[] getSupportCmds() {
        return new String[0];
    }

    protected String[] mergeCmds(String[] base, String[] cmds) {
        String[] merged = Arrays.copyOf(base, base.length + cmds.length);
        System.arraycopy(cmds, 0, merged, base.length, cmds.length);
        return merged;
    }

    public void forJsCallback(final WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callNative(final String cmd, final String param, final String callback) {
                if (!Arrays.asList(getSupportCmds()).contains(cmd)) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCommand(cmd, param, callback, webView);
                    }
                });
            }
        }, NAME);
    }

    protected void onCommand(String cmd, String param, String callback, WebView webView) {
        if ("closeWebView".equals(cmd)) {
            jsCallback_closeWebView();
        } else if ("showConfirm".equals(cmd)) {
            jsCallback_showConfirm(param, callback, webView);
        } else if ("showToast".equals(cmd)) {
            jsCallback_showToastFromWebview(param);
        } else if ("setWebViewTitle".equals(cmd)) {
            jsCallback_setViewTitleFromWebview(param);
        } else if ("authorize".equals(cmd)) {
            jsCallback_authorize(webView, callback, param);
        } else if ("getAuthentication".equals(cmd)) {
            jsCallback_getAuthentication(webView, callback);
        } else if ("jumpToLogin".equals(cmd)) {
            jsCallback_jumpToLoginByWebview(param, callback, webView);
        } else if ("logout".equals(cmd)) {
            jsCallback_logout(param, callback, webView);
        } else if ("rechargeCallback".equals(cmd)) {
            jsCallback_rechargeCallback(param);
        } else if ("openBindPhoneView".equals(cmd)) {
            jsCallback_openBindPhoneView(param, callback, webView);
        } else if ("share".equals(cmd)) {
            jsCallback_share(param, callback, webView);
        }
    }

    /**
     * Runs a javascript: URL in the page, on the main thread.
     */
    protected void runJSInvokeCallback(final String script, final WebView webView) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    /**
     * Answers the page: callback(200, json), json being an object literal ({} when empty).
     */
    protected void callJSCallback(WebView webView, String callback, String json) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        runJSInvokeCallback(String.format("javascript:void((function(){%s(%s,%s)})())", callback, "200",
                TextUtils.isEmpty(json) ? "{}" : json), webView);
    }

    /**
     * Answers the page from the activity it runs in: callback(200, result), result as a string
     * when asString, else as it is.
     */
    protected void callJSCallback_forSDK(Activity activity, String callback, String result, boolean asString, WebView webView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        callJSCallback(webView, callback, asString ? JSONObject.quote(result) : result);
    }

    /**
     * The page asks to be closed.
     */
    protected void jsCallback_closeWebView() {
    }

    /** The page asks for a confirm dialog ({title, content}); answers "1" (confirm) or "0". */
    protected void jsCallback_showConfirm(String param, String callback, WebView webView) {
    }

    protected void jsCallback_showToastFromWebview(String toast) {
    }

    protected void jsCallback_setViewTitleFromWebview(String title) {
    }

    /** The page asks for the login parameters; reqId names its callback. */
    protected void jsCallback_authorize(WebView webView, String reqId, String argJSON) {
    }

    /** The page asks who is logged in. */
    protected void jsCallback_getAuthentication(WebView webView, String callback) {
    }

    protected void jsCallback_jumpToLoginByWebview(String argJSON, String callback, WebView webView) {
    }

    protected void jsCallback_logout(String param, String callback, WebView webView) {
    }

    /** The page reports the end of a recharge ({result}). */
    protected void jsCallback_rechargeCallback(String param) {
    }

    protected void jsCallback_openBindPhoneView(String param, String callback, WebView webView) {
    }

    /** The page asks to share ({shareIcon, shareTitle, shareContent, shareUrl}). */
    protected void jsCallback_share(String param, String callback, WebView webView) {
    }
}
