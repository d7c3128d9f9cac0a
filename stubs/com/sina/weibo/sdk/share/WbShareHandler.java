// Stand-in for the Weibo SDK (not served): a share service. With the Weibo app on the device the
// message goes to it as an intent (text and link as extras) and its answer comes back to the
// activity's onNewIntent with the result code in "_weibo_resp_errcode" (0 success, 1 cancel,
// 2 fail); without it the handler answers the activity itself with a failure.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String RESP_ERRCODE = "_weibo_resp_errcode";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return WbSdk.isWbInstall(activity);
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (WbSdk.isWbInstall(activity)) {
            Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
            intent.setPackage(WbSdk.WEIBO_PACKAGE);
            if (message.textObject != null) {
                intent.putExtra("_weibo_message_text", message.textObject.text);
            }
            if (message.mediaObject != null) {
                intent.putExtra("_weibo_message_url", message.mediaObject.actionUrl);
            }
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // answered below as a failure
            }
        }
        Intent answer = new Intent(activity, activity.getClass());
        answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        answer.putExtra(RESP_ERRCODE, 2);
        activity.startActivity(answer);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        int code = intent == null ? 2 : intent.getIntExtra(RESP_ERRCODE, 2);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
