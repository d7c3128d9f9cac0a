/*
 * Share action that sends the current share content as a webpage to a single chat session.
 */
package com.veltevio.cloudmachine.wxshare;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import com.veltevio.cloudmachine.share.model.ShareAction;

/**
 * 会话分享操作
 */
public class WxSessionShare extends ShareBase implements ShareAction {

    @Override
    public void execute() {
        shareWebpage(SendMessageToWX.Req.WXSceneSession);
    }

}
