/*
 * Sends ShareFactory's current content to Weibo as one message with text, image and webpage parts.
 * The outcome is reported back to ShareFactory as 2 for success, 1 for cancel or 3 for failure.
 * The Weibo app returns its result as a new intent, and onNewIntent hands that intent to the
 * handler, which calls the callback. The callback then finishes the activity.
 */
package com.veltevio.cloudmachine.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.veltevio.cloudmachine.share.model.ShareParams;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.PackageUtils;
import com.veltevio.share.ShareFactory;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareActivity extends Activity {
    private ShareParams shareParams;
    private WbShareCallback callback;
    private WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no content, the activity closes without reporting any result.
        if ((ShareFactory.getInstance() == null) || (ShareFactory.getInstance().getShareContent() == null)) {
            finish();
            return;
        }

        shareParams = ShareFactory.getInstance().getShareContent();

        if (shareParams != null) {
            // Each callback reports its code and then finishes, so the activity closes after any
            // outcome.
            callback = new WbShareCallback() {
                @Override
                public void onWbShareSuccess() {
                    ShareFactory.getInstance().onShareResult(2);
                    finish();
                }

                @Override
                public void onWbShareCancel() {
                    ShareFactory.getInstance().onShareResult(1);
                    finish();
                }

                @Override
                public void onWbShareFail() {
                    ShareFactory.getInstance().onShareResult(3);
                    finish();
                }
            };
            shareHandler = new WbShareHandler(WeiboShareActivity.this);
            // The app is registered on the handler before shareMessage is called.
            shareHandler.registerApp();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = buildTextObject();
            weiboMessage.imageObject = buildImageObject();
            weiboMessage.mediaObject = buildWebpageObject();
            shareHandler.shareMessage(weiboMessage, false);
        }
    }

    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();
        // With the app installed, the text is the summary alone. Otherwise the target URL is
        // appended with no separator, so summary "Hi" and URL "x" give "Hix".
        if (PackageUtils.isPackageInstalled(AppContext.getContext(), "com.sina.weibo")) {
            textObject.text = shareParams.getSummary();
        } else {
            textObject.text = shareParams.getSummary() + shareParams.getTargetUrl();
        }
        return textObject;
    }

    /**
     * Returns null when loadBitmap() finds no picture, which leaves the message's image part null.
     */
    private ImageObject buildImageObject() {
        Bitmap bitmap = shareParams.loadBitmap();
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            return imageObject;
        }
        return null;
    }

    /**
     * The title fills title, description and default text alike. loadBitmap() decodes the picture
     * again here, separately from buildImageObject(), and the thumbnail may be null.
     */
    private WebpageObject buildWebpageObject() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareParams.getTitle();
        mediaObject.description = shareParams.getTitle();
        // The identify value is a fresh GUID on each call.
        Bitmap bitmap = shareParams.loadBitmap();
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareParams.getTargetUrl();
        mediaObject.defaultText = shareParams.getTitle();
        return mediaObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both fields are null when onCreate finished early, so a result intent is then ignored.
        if(shareHandler != null && callback != null) {
            shareHandler.doResultIntent(intent, callback);
        }
    }
}
