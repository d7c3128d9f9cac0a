/*
 * Shows the about screen with the app version, the customer-service QQ number, a back button and
 * entries for QQ contact and the user protocol. onCreate caches the two text views and then fills
 * them, and start launches the screen from any context. open_qq and open_protocol take a View they
 * don't use.
 */
package com.veltevio.cloudmachine.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.cloudmachine.social.ContextChecker;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ClipboardUtil;
import com.veltevio.cloudmachine.widget.TitleBar;

public class AboutActivity extends BaseActivity {
    private TextView versionView;
    private TextView qqView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Must run before the setText calls below, which dereference the cached views.
        findViews();

        TitleBar titleBar = (TitleBar) findViewById(R.id.top_bar);
        // The title bar is optional; when the layout lacks it the screen still fills its texts.
        if (titleBar != null) {
            titleBar.setTitle(R.string.settings_about);
            titleBar.setLeftImage(R.drawable.icon_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        versionView.setText(getString(R.string.version_app,
                getAppVersion()));
        qqView.setText(getString(R.string.about_qq_content, getString(R.string.common_customer_service_qq)));
    }

    private void findViews() {
        versionView = (TextView) findViewById(R.id.tv_version);
        qqView = (TextView) findViewById(R.id.tv_qq);
    }

    /**
     * Reads this package's versionName from the package manager; if the lookup throws
     * NameNotFoundException, the result stays the empty string.
     */
    private String getAppVersion() {
        String versionString = "";
        try {
            PackageInfo packageInfo = AppContext.getContext().getPackageManager().
                    getPackageInfo(AppContext.getContext().getPackageName(), 0);
            versionString += packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionString;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // activity context starts the screen in its own task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void open_qq(View view) {
        // With QQ installed, opens it at the customer-service number; otherwise copies that number
        // to the clipboard and shows a message saying QQ was not found and the number was copied.
        if (ContextChecker.isQqInstalled(this)) {
            ContextChecker.openQq(this, getString(R.string.common_customer_service_qq));
        } else {
            ClipboardUtil.copy(this,
                    getString(R.string.common_customer_service_qq),
                    "检测到你暂未安装QQ，已把QQ号码复制到黏贴板", false);
        }
    }

    public void open_protocol(View view) {
        // Opens the protocol URL in a simple web view titled with the user protocol string.
        SimpleWebViewActivity.start(this, AppConfig2.protocolsUrl,  getString(R.string.user_protocol));
    }
}
