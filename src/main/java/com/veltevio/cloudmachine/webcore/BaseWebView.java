package com.veltevio.cloudmachine.webcore;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

/**
 * The app's web view: scripts and storage on, the product and its version in the user agent, app
 * links (not http) opened by the app they belong to, and the page's file picker handed to a
 * FileChooserCallback.
 */
public abstract class BaseWebView extends WebView {
    protected Context context;
    private boolean fileChooserEnabled;
    private FileChooserCallback fileChooserCallback;
    private ValueCallback<Uri[]> pendingFileCallback;
    private boolean userAgentSet;

    public interface FileChooserCallback {
        void onOpenFileChooser(String acceptType);
    }

    /**
     * Hands the page's file picker to the web view it belongs to.
     */
    public static class BaseWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (webView instanceof BaseWebView) {
                String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
                return ((BaseWebView) webView).openFileChooser(filePathCallback, types == null || types.length == 0 ? "*/*" : types[0]);
            }
            return false;
        }
    }

    public BaseWebView(Context context) {
        super(context);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        this.context = context;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    protected abstract int getProductId();

    protected abstract String getProductVersion();

    @Override
    public void loadUrl(String url) {
        if (!userAgentSet) {
            userAgentSet = true;
            WebSettings settings = getSettings();
            settings.setUserAgentString(settings.getUserAgentString() + " product/" + getProductId() + " version/" + getProductVersion());
        }
        super.loadUrl(url);
    }

    public boolean canGoBackHistory() {
        return canGoBack();
    }

    public void goBackHistory() {
        goBack();
    }

    /**
     * Opens a non-web link (weixin:, alipays:, tel:, ...) in its app; true when it was opened
     * there, false leaves it to the web view.
     */
    public boolean handleUrl(String url) {
        if (url == null || url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether page scripts can reach the app's object under interfaceName.
     */
    public void setJsInterface(boolean hasJSInterface, String interfaceName) {
        if (!hasJSInterface && interfaceName != null) {
            removeJavascriptInterface(interfaceName);
        }
    }

    public void setFileChooserEnabled(boolean enabled, FileChooserCallback callback) {
        fileChooserEnabled = enabled;
        fileChooserCallback = callback;
    }

    boolean openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType) {
        if (!fileChooserEnabled || fileChooserCallback == null) {
            return false;
        }
        if (pendingFileCallback != null) {
            pendingFileCallback.onReceiveValue(null);
        }
        pendingFileCallback = filePathCallback;
        fileChooserCallback.onOpenFileChooser(acceptType);
        return true;
    }

    /**
     * The picked file (ok with its path), or none, for the page's file picker.
     */
    public void onResultForOpenFileChooser(boolean ok, String path) {
        if (pendingFileCallback == null) {
            return;
        }
        Uri[] result = ok && path != null ? new Uri[]{Uri.fromFile(new File(path))} : null;
        pendingFileCallback.onReceiveValue(result);
        pendingFileCallback = null;
    }
}
