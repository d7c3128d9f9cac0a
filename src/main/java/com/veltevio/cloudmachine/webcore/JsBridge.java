package com.veltevio.cloudmachine.webcore;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * Commands a web page sends to the app: the page calls window.JsBridge.callNative(cmd, param,
 * callback); commands this bridge supports (getSupportCmds) run its jsCallback_ hook on the main
 * thread.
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
        }
    }

    /**
     * The page asks to be closed.
     */
    protected void jsCallback_closeWebView() {
    }
}
