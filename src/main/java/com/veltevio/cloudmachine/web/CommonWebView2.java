/*
 * Combines a ProductWebView, a top progress bar and a loading/error layer managed by
 * WebLayoutHelper in one FrameLayout inflated from pretender_view_web. The constructors inflate
 * the layout and call setupWebView. It installs handlers for load errors, page finishes, URL
 * interception, titles, progress, full-screen video and file choosing, plus a JS bridge. The host
 * hears of these only through the WebEventListener set with setWebEventListener: title changes,
 * close requests and view-mode switches. Callers set the url with setUrl before load and forward
 * back presses and lifecycle calls. File-chooser results come back through
 * onResultForOpenFileChooser.
 */
package com.veltevio.cloudmachine.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.veltevio.cloudmachine.bj.ActivityBinder;
import com.veltevio.cloudmachine.widget.WebLayoutHelper;
import com.veltevio.cloudmachine.webcore.BaseWebView;
import com.veltevio.cloudmachine.webcore.JsBridge;
import com.veltevio.cloudmachine.widget.web.JsBridgeHandler;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.pretender_lib.R;

/**
 * 公用WebView
 * 提供 loading，netError，progressbar等
 */
public class CommonWebView2 extends FrameLayout {

    /**
     * load sets state 1, which the first progress callback dismisses; load errors set state 2 with
     * a custom message for weixin URLs, or state 3 otherwise.
     */
    protected WebLayoutHelper webLayoutHelper;
    protected ProductWebView webView;
    protected ProgressBar progressBar;

    protected LinearLayout rootLayout;//loading层

    /**
     * Non-null while a full-screen view from onShowCustomView has taken the web view's place in
     * its parent; onBackPressed checks it to leave full screen before going back in history.
     */
    public View customView; //全屏播放view

    private WebEventListener eventListener;

    private WebChromeClient chromeClient;

    /**
     * url is what load() requests, while currentUrl follows the last finished page other than the
     * chromewebdata error page.
     */
    protected String url = "";
    protected String currentUrl = "";
    /**
     * True after a weixin URL failed to load; it blocks the page-title callback in onPageFinished
     * until load or a back navigation clears it.
     */
    private boolean weixinMissing = false;
    /**
     * When true, onPageFinished also skips the title callback; shouldOverrideUrlLoading resets it
     * to false on every intercepted URL.
     */
    protected boolean skipTitleCallback = false;

    /**
     * Once false it stays false for this view, since nothing here sets it back, so every later
     * page finish also reports the fixed payment title.
     */
    private boolean weixinInstalled = true;

    public CommonWebView2(Context context) {
        super(context);
        initViews();
    }

    public CommonWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Passing this with attach true makes the inflated views children of this FrameLayout, so
        // the returned root is this view.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.pretender_view_web, this, true);

        webView = (ProductWebView) root.findViewById(R.id.web_view);

        rootLayout = (LinearLayout) root.findViewById(R.id.root);
        webLayoutHelper= new WebLayoutHelper();
        webLayoutHelper.bind(rootLayout, webView);
        webLayoutHelper.setOnActionListener(new ActivityBinder.WebLayoutListener() {
            @Override
            public void onAction(int reloadrequest) {
                // Only action code 3 reloads the page; other codes from the helper are ignored.
                if(reloadrequest==3)
                load();
            }
        });

        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);

        // A max of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);

        setupWebView();
    }

    /**
     * 设置url
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
        // currentUrl is reset to match the new url until a page finishes loading.
        currentUrl = this.url;
    }

    /**
     * 加载url
     */
    public void load() {
        // Clearing weixinMissing lets titles flow again for the new load, and state 1 shows the
        // loading layer.
        weixinMissing = false;
        webLayoutHelper.setState(1);
        // clearCache(true) also removes disk cache files, so each load fetches the page again.
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    public void reload() {
        webView.clearCache(true);
        webView.reload();
    }

    /**
     * 返回拦截
     * @return
     */
    public boolean onBackPressed() {
        boolean retValue = false;
        // Full-screen exit is handled before page history. True is returned when either full
        // screen was left or history was navigated.
        if (customView != null && chromeClient != null) {
            //退出全屏播放
            chromeClient.onHideCustomView();
            retValue = true;
        } else if (webView.canGoBackHistory()) {
            webView.goBackHistory();
            retValue = true;
            // Going back also clears weixinMissing so the earlier page's title can be reported
            // again.
            weixinMissing = false;
        }
        return retValue;
    }

    /**
     * 页面title
     * @return
     */
    public String getTitle() {
        return webView.getTitle();
    }

    /**
     * 初始化webview，网页接收原生命令处理等
     */
    @SuppressLint("AddJavascriptInterface")
    protected void setupWebView() {
        try {

            WebViewClient mWebViewClient = new WebViewClient() {

                @Override
                public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webview, errorCode, description, failingUrl);
                    Logger.error("CommonWebView","webview onReceivedError failingUrl "+failingUrl );
                    // A failing URL that starts with weixin shows a fixed not-installed message in
                    // state 2 and sets both weixin flags; any other failure shows the generic
                    // error state 3.
                    if (failingUrl.startsWith("weixin")) {
                        weixinInstalled = false;
                        webLayoutHelper.setErrorText( "抱歉，您还没有安装微信，请安装后重试");
                        webLayoutHelper.setState(2);
                        weixinMissing = true;
                    } else {
                        webLayoutHelper.setState(3);
                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Logger.debug("CommonWebView", "onPageFinished url " + url + " " + System.currentTimeMillis());
                    // The chromewebdata URL is the WebView's own error page, so it is not kept as
                    // currentUrl.
                    if (!url.equals("data:text/html,chromewebdata")) {
                        currentUrl = url;
                    }
                    if (!weixinMissing && eventListener != null && !skipTitleCallback) {
                        eventListener.onTitleChanged(webView.getTitle());
                    }
                    // This runs after the normal title check, so once weixin is marked missing the
                    // listener receives the fixed payment title last.
                    if (!weixinInstalled && eventListener != null) {
                        eventListener.onTitleChanged("微信支付");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debug("CommonWebView","shouldOverrideUrlLoading url "+url );
                    skipTitleCallback = false;
                    // BaseWebView.handleUrl gets the first chance; the default decides only when
                    // it returns false.
                    return webView.handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
                }

            };
            webView.setWebViewClient(mWebViewClient);

            chromeClient = new BaseWebView.BaseWebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    super.onReceivedTitle(webView, title);
                    Logger.debug("CommonWebView", "onReceivedTitle title = " + title + " " + System.currentTimeMillis());
                    if (eventListener != null) {
                        eventListener.onTitleChanged(title);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Logger.debug("CommonWebView","onProgressChanged-----newProgress="+newProgress);
                    // The loading layer is hidden on the first progress report only while it is in
                    // state 1, so error states stay visible.
                    if(webLayoutHelper.isShowing()) {
                        if(webLayoutHelper.getState()==1){
                            webLayoutHelper.dismiss();
                        }
                    }
                    if (progressBar != null) {
                        // At 100 the bar is hidden; lower progress shows it again.
                        if (newProgress >= 100) {
                            progressBar.setVisibility(GONE); //加载完网页进度条消失
                        } else {
                            progressBar.setVisibility(VISIBLE);
                            progressBar.setProgress(newProgress);//设置进度值
                        }
                    }
                    super.onProgressChanged(view, newProgress);

                }

                // Kept between onShowCustomView and onHideCustomView so the page can be told when
                // full screen ends.
                private CustomViewCallback customViewCallback;
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // If a callback is still held, this call only reports the earlier view as
                    // hidden and clears the callback; the new view is not shown.
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    } else {
                        if (eventListener != null) {
                            eventListener.onViewModeChanged(0);
                        }
                        customView = view;
                        // SYSTEM_UI_FLAG_FULLSCREEN exists from API 16, hence the version check.
                        if (Build.VERSION.SDK_INT>=16)
                            customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        // The video view takes the web view's slot in the same parent;
                        // onHideCustomView swaps them back.
                        ViewGroup parent = (ViewGroup) webView.getParent();
                        parent.removeView(webView);
                        parent.addView(view);
                        customViewCallback = callback;
                    }
                }
                @Override
                public void onHideCustomView() {
                    if (customView != null) {
                        if (eventListener != null) {
                            eventListener.onViewModeChanged(1);
                        }
                        // Reverses the swap from onShowCustomView, then notifies the held callback
                        // so the page knows full screen has ended.
                        ViewGroup parent = (ViewGroup) customView.getParent();
                        parent.removeView(customView);
                        parent.addView(webView);
                        customView = null;
                        if (customViewCallback != null) {
                            customViewCallback.onCustomViewHidden();
                            customViewCallback = null;
                        }
                    }
                }

                @Override
                public View getVideoLoadingProgressView() {
                    // An empty full-size frame is returned, so no progress indicator is drawn
                    // while video loads.
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return frameLayout;
                }

            };

            webView.setWebChromeClient(chromeClient);
            //增加上传文件的支持
            webView.setFileChooserEnabled(true, new BaseWebView.FileChooserCallback() {
                @Override
                public void onOpenFileChooser(String paramString) {
                    Logger.debug("CommonWebView", "onOpenFileChooser, acceptType = " + paramString);
                    try {
                        // Offers any openable file with request code 1; the host activity must
                        // pass the result back through onResultForOpenFileChooser. The chooser
                        // opens only when the view's context is an Activity, and any exception is
                        // ignored.
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("*/*");
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        if (webView.getContext() instanceof Activity) {
                            ((Activity) webView.getContext()).startActivityForResult(i, 1);
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            // Routes bridge title and close notifications to the listener, adds closeWebView to
            // the commands the base handler supports, and attaches the handler to this web view
            // through forJsCallback.
            new JsBridgeHandler(new JsBridgeHandler.WebViewListener() {
                @Override
                public void notifyWebviewSetTitle(String title) {
                    if (eventListener != null) {
                        eventListener.onTitleChanged(title);
                    }
                }

                @Override
                public void notifyWebviewClose() {
                    if (eventListener != null) {
                        eventListener.onCloseRequested();
                    }
                }
            }, getContext().getPackageName()) {

                @Override
                protected String[] getSupportCmds() {
                    String[] cmd = new String[]{"closeWebView"};
                    // mergeCmds joins the base command list with closeWebView so the bridge
                    // accepts it and calls jsCallback_closeWebView.
                    return mergeCmds(super.getSupportCmds(), cmd);
                }

                @Override
                protected void jsCallback_closeWebView() {
                    if (eventListener != null) {
                        eventListener.onCloseRequested();
                    }
                }
            }.forJsCallback(webView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 网页中是否可以调用原生方法
     * @param hasJSInterface
     * @param interfaceName
     */
    public void setNativeBridge(boolean hasJSInterface, String interfaceName) {
        webView.setJsInterface(hasJSInterface, interfaceName);
    }

    /**
     * 暂停web
     */
    public void pauseWebView() {
        webView.onPause();
    }

    /**
     * web恢复
     */
    public void resumeWebView() {
        webView.onResume();
    }

    /**
     * 销毁webview，退出web界面时调用
     */
    public void destroyWebView() {
        // Child views are removed before destroy; the web view must not be used after this call.
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * 文件选择结果（ok时为所选文件路径）
     */
    public void onResultForOpenFileChooser(boolean ok, String path) {
        webView.onResultForOpenFileChooser(ok, path);
    }

    /**
     * 设置webview事件监听器
     */
    public void setWebEventListener(WebEventListener listener) {
        eventListener = listener;
    }

    /**
     * webview事件监听
     */
    public interface WebEventListener {

        /**
         * js命令请求关闭web
         */
        void onCloseRequested();

        /**
         *  webview加载完成页面标题
         */
        void onTitleChanged(String newTitle);

        /**
         * web屏幕模式变更
         * @param mode  0进入全屏播放 ; 1退出全屏播放
         */
        void onViewModeChanged(int mode);

    }
}
