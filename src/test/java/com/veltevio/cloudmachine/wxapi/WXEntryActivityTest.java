/*
 * Starts a share through ShareFactory with a result callback and a dismiss callback, then builds
 * the reply WeChat sends for a cancelled send and delivers it with the SDK's MMessageActV2.send.
 * The intent that call starts is captured and used to create WXEntryActivity. The test checks that
 * the share callback gets code 1 once, the dismiss callback runs once and the entry activity is
 * finishing.
 */
package com.veltevio.cloudmachine.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.veltevio.cloudmachine.share.model.ShareCallback;
import com.veltevio.cloudmachine.share.model.ShareParams;
import com.veltevio.cloudmachine.share.model.ShareResult;
import com.veltevio.share.ShareFactory;
import com.veltevio.share.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** WeChat's answer to a share, as its SDK delivers it to the app's WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void cancelledShareIsReportedAndTheSheetClosed() {
        Application app = RuntimeEnvironment.getApplication();
        // Filled by the callbacks, so the counts show each ran exactly once.
        final List<Integer> results = new ArrayList<>();
        final List<String> dismissed = new ArrayList<>();
        // a share to WeChat is under way (the sheet's WeChat row, WeChat opened)
        ShareFactory.getInstance().share(new ShareParams("标题", "https://share.example/", "", "内容", null),
                new ShareCallback() {
                    @Override
                    public void onResult(ShareResult result) {
                        results.add(result.getCode());
                    }
                }, new ShareUtils.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        dismissed.add("sheet");
                    }
                });

        // WeChat answers: the user went back without sending
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A user cancel, which the app reports through the share callback as code 1.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = "1";
        Bundle bundle = new Bundle();
        // Writes the response's fields into the bundle that send carries as extras.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target package is this app, so the started intent is addressed to it.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=";
        args.bundle = bundle;
        // True means send started an activity, which is then read back from the shadow
        // application.
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertNotNull(answer);

        // Only create runs; the intent is handled there, so the callbacks must have fired by the
        // asserts below.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create();

        assertEquals(1, results.size());
        assertEquals(1, (int) results.get(0));
        assertEquals(1, dismissed.size());
        assertTrue(entry.get().isFinishing());
    }
}
