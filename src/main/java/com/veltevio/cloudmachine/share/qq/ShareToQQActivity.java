/*
 * Hosts one QQ or Qzone share. The Bundle built by QqShareBase arrives as intent extras, and the
 * activity passes them to Tencent.shareToQQ. Each outcome is reported to ShareFactory with
 * ShareResult's codes: 1 for cancel, 2 for success, 3 for error and 4 for QQ not installed. SDK
 * results arrive through onActivityResult, which forwards them to uiListener. The listener doesn't
 * finish the activity; the second onResume does.
 */
package com.veltevio.cloudmachine.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltevio.cloudmachine.social.ContextChecker;
import com.veltevio.cloudmachine.share.config.ShareConfig;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.share.ShareFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareToQQActivity extends Activity {

    private Tencent tencent;
    private String platform;
    private Context context;
    /**
     * False until the first onResume. After that, any return to this activity, such as coming back
     * from QQ, closes it.
     */
    boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Logger.log("ShareToQQActivity", "onCreate");
        platform = getIntent().getStringExtra("plat");
        tencent = Tencent.createInstance(ShareConfig.qqAppId,
                AppContext.getContext());
        // The install check runs first, so a missing QQ reports 4 even when the Tencent instance
        // could be created.
        if (!ContextChecker.isQqInstalled(context)) {
            ShareFactory.getInstance().onShareResult(4);
            finish();
        } else if (tencent == null) {
            ShareFactory.getInstance().onShareResult(3);
            finish();
        } else {
            if (getIntent().hasExtra("plat")) {
                // uiListener is a field initializer, so it is already set when onCreate passes it
                // here.
                tencent.shareToQQ(ShareToQQActivity.this, getIntent().getExtras(), uiListener);

            } else {
                ShareFactory.getInstance().onShareResult(3);
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        Logger.log("ShareToQQActivity", "onResume");
        // The first resume happens right after onCreate and only sets the flag; the next resume
        // finishes the activity.
        if (resumed) {
            finish();
        }
        resumed = true;
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.log("ShareToQQActivity", "onStart");
    }

    /**
     * Each callback reports its code and then releases the SDK resources. onDestroy releases them
     * again if tencent is non-null.
     */
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onCancel() {
            Logger.log("ShareToQQActivity", "onCancel");
            ShareFactory.getInstance().onShareResult(1);
            if (tencent != null) {
                tencent.releaseResource();
            }
        }

        @Override
        public void onComplete(Object response) {
            Logger.log("ShareToQQActivity", "onComplete");
            ShareFactory.getInstance().onShareResult(2);
            if (tencent != null) {
                tencent.releaseResource();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Logger.log("ShareToQQActivity", "onError ShareToQQActivity " + uiError.errorMessage);
            ShareFactory.getInstance().onShareResult(3);
            if (tencent != null) {
                tencent.releaseResource();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("ShareToQQActivity", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Without this forward, the SDK result would never reach uiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tencent != null) {
            tencent.releaseResource();
        }
    }


}
