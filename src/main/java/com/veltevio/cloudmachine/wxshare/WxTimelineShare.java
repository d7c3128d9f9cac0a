/*
 * Share action that posts the current share content as a webpage to the timeline scene.
 */
package com.veltevio.cloudmachine.wxshare;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import com.veltevio.cloudmachine.share.model.ShareAction;

/**
 * 朋友圈分享操作
 */
public class WxTimelineShare extends ShareBase implements ShareAction {

    @Override
    public void execute() {
        shareWebpage(SendMessageToWX.Req.WXSceneTimeline);
    }
}
