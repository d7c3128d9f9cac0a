/*
 * Sends the share content held by ShareFactory to the WX app as a webpage message, into whatever
 * scene the subclass passes. It returns quietly when there is no factory or no content, reports
 * result 4 when the app is not installed, and otherwise dismisses the factory's share UI before
 * building and sending the request. The chosen content is kept in shareContent for the rest of the
 * call.
 */
package com.veltevio.cloudmachine.wxshare;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.share.config.ShareConfig;
import com.veltevio.cloudmachine.share.model.ShareParams;
import com.veltevio.share.ShareFactory;

/**
 * 微信分享基类
 */
public class ShareBase {
    protected ShareParams shareContent;
    protected IWXAPI api;

    protected void shareWebpage(int scene) {
        if (ShareFactory.getInstance() == null || ShareFactory.getInstance().getShareContent() == null) {
            return;
        }

        shareContent = ShareFactory.getInstance().getShareContent();
        // A new API object is created and registered on every share.
        api = WXAPIFactory.createWXAPI(AppContext.getContext(), ShareConfig.wechatAppId, true);
        api.registerApp(ShareConfig.wechatAppId);
        if (!api.isWXAppInstalled()) {
            ShareFactory.getInstance().onShareResult(4);
            return;
        }
        ShareFactory.getInstance().notifyDismiss();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getSummary();
        // The thumbnail is loaded at send time from the share content.
        Bitmap thumb = shareContent.loadBitmap();
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time serves as the transaction id, which the callback proxy logs with the
        // response.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
