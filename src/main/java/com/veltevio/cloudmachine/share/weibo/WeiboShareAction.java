/*
 * Starts a Weibo share. If the Weibo app isn't installed, it reports code 4 to ShareFactory;
 * otherwise it opens WeiboShareActivity, which reads the content from ShareFactory.
 */
package com.veltevio.cloudmachine.share.weibo;

import android.content.Intent;

import com.veltevio.cloudmachine.share.model.ShareAction;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.share.ShareFactory;
import com.sina.weibo.sdk.WbSdk;

public class WeiboShareAction implements ShareAction {

    @Override
    public void execute() {
        if (!WbSdk.isWbInstall(AppContext.getContext())) {
            ShareFactory.getInstance().onShareResult(4);
            return;
        }

        Intent intent = new Intent(AppContext.getContext(), WeiboShareActivity.class);
        intent.putExtra("INTENT_KEY_FROM_INVOKE", true);
        // This flag is required to start an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
}
