/*
 * Serves the callback activity that the WX SDK opens after a share. onCreate hands the launching
 * intent to the SDK with the activity itself as event handler, so the activity must implement
 * IWXAPIEventHandler; the SDK then calls back into onReq or onResp. onResp maps the error code to
 * a ShareFactory result (2 success, 1 user cancel, 3 denied or any other error), only for
 * send-message responses, and always closes the activity.
 */
package com.veltevio.cloudmachine.wxshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.share.config.ShareConfig;
import com.veltevio.share.ShareFactory;

/**
 * 微信回调页面的代理
 */
public class WxEntryProxy {

    private IWXAPI api;

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // With no pending share content there is nothing to report, so the activity closes at once
        // and api stays null.
        if (ShareFactory.getInstance() == null || ShareFactory.getInstance().getShareContent() == null) {
            activity.finish();
            return;
        }
        api = WXAPIFactory.createWXAPI(activity, ShareConfig.wechatAppId, false);
        api.registerApp(ShareConfig.wechatAppId);
        api.handleIntent(activity.getIntent(), (IWXAPIEventHandler) activity);
    }

    //微信发送的请求将回调到onReq方法
    public void onReq(BaseReq req) {
    }

    //发送到微信请求的响应结果
    public void onResp(Activity activity, BaseResp resp) {
        Logger.log("TAG_WXEntry_WXCallBackActivityProxy",
                "transaction : " + resp.transaction + "， resp.errCode = " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //分享成功
                if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ShareFactory.getInstance().onShareResult(2);
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ShareFactory.getInstance().onShareResult(3);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ShareFactory.getInstance().onShareResult(1);
                }
                break;
            // Any error code not named above is reported the same way as a denied share.
            default:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ShareFactory.getInstance().onShareResult(3);
                }
                break;
        }
        // The activity closes for every response, including types that report nothing.
        activity.finish();
    }

    /**
     * Replaces the activity's intent so later getIntent calls see the new one, then lets the SDK
     * parse it; needs api set by an onCreate that did not finish early.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
        api.handleIntent(intent, (IWXAPIEventHandler) activity);
    }

}
