/*
 * Shows a web page in CommonWebView2 for the URL that start passes as the "webview_url" extra,
 * with an optional fixed title. onCreate binds views, reads the extras and builds the title bar
 * with back, refresh and close. It then attaches itself as the web view's event listener and loads
 * the page. Pause, resume and destroy are forwarded to the web view, and title, orientation and
 * close requests come back through WebEventListener. File-chooser results are passed back to the
 * web view, and the screen closes on any RechargeResultEvent from EventBus.
 */
package com.veltevio.cloudmachine.module.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.helper.ActivityHelper;
import com.veltevio.cloudmachine.util.UriUtil;
import com.veltevio.cloudmachine.widget.TitleBar;
import com.veltevio.cloudmachine.web.CommonWebView2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
public class SimpleWebViewActivity extends Activity implements CommonWebView2.WebEventListener {

    @BindView(R.id.title_bar_common)
    protected TitleBar mActionBar;

    @BindView(R.id.view_web)
    protected CommonWebView2 mCommonWebView;

    Unbinder unbinder;

    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Binding must come before parseIntent, which calls setUrl on mCommonWebView.
        unbinder = ButterKnife.bind(this);
        // If parseIntent calls finish, onCreate still runs to the end, because finish only
        // schedules the close; the title bar is still built and load is still called.
        parseIntent();
        initActionBar();

        // The listener is set before load so title and close callbacks from the first load
        // reach this activity.
        mCommonWebView.setWebEventListener(this);
        mCommonWebView.load();
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    protected void parseIntent() {
        Intent intent = getIntent();
        // A missing extra and a null or empty URL both close the screen without setting a URL.
        if (!intent.hasExtra("webview_url")) {
            finish();
        } else {
            String url = intent.getStringExtra("webview_url");
            title = intent.getStringExtra("webview_title");
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                mCommonWebView.setUrl(url);
            }
        }
    }

    protected void initActionBar() {
        // This lookup returns the same view that ButterKnife already bound to the field.
        mActionBar = (TitleBar) findViewById(R.id.title_bar_common);

        // An empty title keeps the layout's default; onTitleChanged may replace it later.
        if (!TextUtils.isEmpty(title)) {
            mActionBar.setTitle(title);
        }

        mActionBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionBar.addRightItem(TitleBar.ButtonType.TEXT,
                new TitleBar.TitleButton()
                        .setText(getString(R.string.common_refresh))
                        .setId(0)
                        .setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mCommonWebView.load();
                            }
                        }));
        mActionBar.addRightItem(TitleBar.ButtonType.TEXT,
                new TitleBar.TitleButton()
                        .setText(getString(R.string.common_close))
                        .setId(0)
                        .setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }));
    }

    @Override
    public void onBackPressed() {
        // The web view handles back first. Only when it returns false does the activity report the
        // back through ActivityHelper and close normally.
        if (!mCommonWebView.onBackPressed()) {
            ActivityHelper.onActivityBack(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCommonWebView.pauseWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCommonWebView.resumeWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from destroying the web view are logged and swallowed so that unbinding and
        // EventBus unregistering below still run.
        try {
            mCommonWebView.destroyWebView();
        } catch (Exception e) {
            Logger.log("SimpleWebViewActivity", e);
        }
        unbinder.unbind();
        // 反注册相关EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTitleChanged(String title) {
        // Null, empty and whitespace-only titles leave the current title unchanged.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
            return;
        }
        // 忽略只含U+200E标记的空标题
        title = title.trim();
        if (title.length() == 1 && title.charAt(0) == 8206) {
            Logger.log("SimpleWebViewActivity", "not expandMenu empty title");
        } else {
            if (null != mActionBar) {
                mActionBar.setTitle(title.trim());
            }
        }
    }

    @Override
    public void onViewModeChanged(int orientation) {
        // The value goes straight to setRequestedOrientation, so it must be an ActivityInfo
        // screen-orientation constant.
        setRequestedOrientation(orientation);
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.log("SimpleWebViewActivity", "onActivityResult, requestCode = " + requestCode
                + ", resultCode = " + resultCode);

        // Request code 1 is the file chooser. RESULT_OK results are forwarded as a resolved
        // file path; any other result is reported as no selection.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = intent.getData();
                // UriUtil.getPath turns the returned URI into a path string for the web view.
                mCommonWebView.onResultForOpenFileChooser(true, UriUtil.getPath(this, uri));
            } else {
                mCommonWebView.onResultForOpenFileChooser(false, null);
            }
        }
    }

    public static void start(Context context, String webUrl, String title) {
        Logger.log("SimpleWebViewActivity", "url : " + webUrl);
        Logger.log("SimpleWebViewActivity", "title : " + title);
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        // Both extras are written even when title is null; parseIntent then leaves the layout's
        // default title in place.
        intent.putExtra("webview_url", webUrl);
        intent.putExtra("webview_title", title);
        context.startActivity(intent);
    }

    /**
     * 充值结束（关闭当前界面）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeFinish(CommonEvents.RechargeResultEvent event) {
        this.finish();
    }
}
