/*
 * Packs a ShareParams into a Bundle and hands it to ShareToQQActivity. That activity passes the
 * extras on to the Tencent SDK.
 */
package com.veltevio.cloudmachine.share.qq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltevio.cloudmachine.share.model.ShareParams;

public abstract class QqShareBase {

    public abstract String getPlatformName ();

    public void share(Context context, boolean isQzoneShare, ShareParams shareParams) {
        final Bundle params = new Bundle();
        // An empty title is replaced by a single space, so the bundle never carries an empty
        // title.
        params.putString("title", shareParams.getTitle().isEmpty() ? " " :shareParams.getTitle());
        params.putString("summary", shareParams.getSummary());
        params.putString("targetUrl", shareParams.getTargetUrl());
        // Holds the local path if one is set, otherwise the network image path, otherwise "".
        params.putString("imageLocalUrl", shareParams.getImagePath());
        // Only cflag differs between the two targets; req_type is 1 in both.
        if (isQzoneShare) {
            // 分享到QQ空间
            params.putInt("cflag", 1);
            params.putInt("req_type", 1);
        } else {
            // 分享到QQ
            params.putInt("cflag", 2);
            params.putInt("req_type", 1);
        }
        Intent i = new Intent(context, ShareToQQActivity.class);
        // NEW_TASK is needed because the context may be the application context rather than an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(params);
        // ShareToQQActivity reports failure if this extra is missing.
        i.putExtra("plat", getPlatformName());
        context.startActivity(i);
    }
}
