/*
 * Turns a tapped push notification into navigation inside the app. onMessage gets a JumpInfo from
 * parseData and builds a target intent for either a web page or a named activity. It starts that
 * intent from the current top activity or, when there is none, starts MainActivity carrying it,
 * and then finishes itself. A parse failure or an unsupported jump type finishes without starting
 * anything.
 */
package com.veltevio.cloudmachine.module.push;

import android.content.Intent;
import android.os.Bundle;

import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.jumpmodel.JumpInfo;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;
import com.veltevio.cloudmachine.module.main.MainActivity;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONObject;

public class PushStubActivity extends UmengNotifyClickActivity {

    /**
     * Extra key under which the target intent is attached when MainActivity is started instead.
     */
    public static final String INTENT_KEY_ACTIVITY = "INTENT_KEY_ACTIVITY";

    private static final String TAG = "PushStubActivity";

    @Override
    protected void onCreate(Bundle intent) {
        super.onCreate(intent);
    }

    @Override
    public void onMessage(Intent intent) {
        JumpInfo pushData = parseData(intent);
        if (pushData == null) {
            Logger.log(TAG, "解析PushData出错");
            finish();
        } else {
            Logger.log(TAG, "pushData : " + pushData);
            Intent newIntent = new Intent();
            switch (pushData.getJumpType()) {
                // Type 0 opens the web view screen with the pushed URL and an empty title. Type 1
                // opens the activity class named in the push, resolved inside this app's package.
                case 0:
                    newIntent.setClassName(AppContext.getPackageName(),
                            SimpleWebViewActivity.class.getCanonicalName());
                    newIntent.putExtra("webview_url",
                            pushData.getWebUrl());
                    newIntent.putExtra("webview_title",
                            "");
                    break;
                case 1:
                    newIntent.setClassName(AppContext.getPackageName(),
                            pushData.getJumpActivity());
                    break;
                default:
                    finish();
                    return;
            }

            if (pushData.getJumpType() != -1) {
                // When a top activity exists, the target starts from it. Otherwise MainActivity is
                // started in a new task with the target intent as an extra.
                if (AppNavigator.getTopActivity() != null) {
                    AppNavigator.getTopActivity().startActivity(newIntent);
                } else {
                    Intent maniIntent = new Intent(this, MainActivity.class);
                    maniIntent.putExtra(INTENT_KEY_ACTIVITY, newIntent);
                    maniIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(maniIntent);
                }
            }
            finish();
        }
    }

    /**
     * Returns null whenever parsing throws, for example when the body has no "extra" object or
     * jump_type is not a number. A key that is missing keeps its default: -1 for the type and an
     * empty string for the others.
     */
    private JumpInfo parseData(Intent intent) {
        try {
            JumpInfo jumpInfo;
            int jumpType = -1;
            String jumpWebUrl = "";
            String jumpActivityName = "";
            // When no intent is passed in, the fields come from this activity's own launching
            // intent. There jump_type is stored as a string with a default of "-1".
            if (intent == null) {
                intent = getIntent();
                if (intent.getExtras() != null) {
                    jumpType = Integer.parseInt(
                            intent.getExtras().getString("jump_type", "-1"));
                    jumpWebUrl = intent.getExtras().getString("jump_web_url", "");
                    jumpActivityName = intent.getExtras().getString("jump_activity_name", "");
                }
            } else {
                if (intent.hasExtra("body")) {
                    String body = intent.getStringExtra("body");
                    Logger.log(TAG, "body : " + body);
                    // The body is JSON whose "extra" object holds the jump fields. For example,
                    // {"extra":{"jump_type":"0","jump_web_url":"u"}} yields type 0 with URL u and
                    // an empty activity name.
                    JSONObject extraJson = new JSONObject(body).getJSONObject("extra");
                    if (extraJson.has("jump_type")) {
                        jumpType = Integer.parseInt(extraJson.getString("jump_type"));
                    }

                    if (extraJson.has("jump_web_url")) {
                        jumpWebUrl = extraJson.getString("jump_web_url");
                    }

                    if (extraJson.has("jump_activity_name")) {
                        jumpActivityName = extraJson.getString("jump_activity_name");
                    }
                }
            }
            jumpInfo = new JumpInfo(jumpType, jumpWebUrl, jumpActivityName);
            return jumpInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
