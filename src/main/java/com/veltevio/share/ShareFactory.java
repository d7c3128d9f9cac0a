/*
 * Runs one share at a time through a single shared instance. share stores the params, the result
 * listener and the dismiss callback, then picks a ShareAction by the params' share type and
 * executes it. onShareResult later reports the outcome to the listener, may close the dialog,
 * deletes the cached local image and clears the params and listener. share must come before
 * onShareResult, because onShareResult reads the share type from the stored params.
 */
package com.veltevio.share;

import android.text.TextUtils;

import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.share.qq.QZoneShareAction;
import com.veltevio.cloudmachine.share.qq.QqShareAction;
import com.veltevio.cloudmachine.share.model.ShareAction;
import com.veltevio.cloudmachine.share.model.ShareCallback;
import com.veltevio.cloudmachine.share.model.ShareNothingAction;
import com.veltevio.cloudmachine.share.model.ShareParams;
import com.veltevio.cloudmachine.share.model.ShareResult;
import com.veltevio.cloudmachine.util.FileUtil;
import com.veltevio.cloudmachine.wxshare.WxSessionShare;
import com.veltevio.cloudmachine.wxshare.WxTimelineShare;
import com.veltevio.cloudmachine.share.weibo.WeiboShareAction;

public class ShareFactory {
    private static volatile ShareFactory instance;
    private ShareParams shareContent;
    private ShareCallback resultListener;

    private ShareFactory() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static ShareFactory getInstance() {
        if (instance == null) {
            synchronized (ShareFactory.class) {
                if (instance == null) {
                    instance = new ShareFactory();
                }
            }
        }
        return instance;
    }


    public void share(ShareParams shareContent, ShareCallback resultListener, ShareUtils.DismissCallback callback) {
        setShareContent(shareContent);
        this.resultListener = resultListener;
        this.dismissCallback = callback;
        ShareAction action;
        // For example, type 5, which ShareUtils picks for grid position 2, runs QqShareAction. Any
        // type not listed runs ShareNothingAction, which keeps the call from failing.
        switch (shareContent.getShareType()) {
            case 4:
                action = new WxSessionShare();
                break;
            case 2:
                action = new WxTimelineShare();
                break;
            case 1:
                action = new WeiboShareAction();
                break;
            case 5:
                action = new QqShareAction();
                break;
            case 6:
                action = new QZoneShareAction();
                break;
            default:
                action = new ShareNothingAction();
                break;
        }
        action.execute();
    }

    /**
     * Never returns null: when no params are stored, for example after onShareResult cleared them,
     * a fresh ShareParams is created and kept.
     */
    public ShareParams getShareContent() {
        if (shareContent == null) {
            shareContent = new ShareParams();
        }
        return shareContent;
    }

    public ShareFactory setShareContent(ShareParams shareContent) {
        this.shareContent = shareContent;
        return this;
    }


    /**
     * Not cleared by onShareResult, so notifyDismiss still reaches the last dialog after a result.
     */
    private ShareUtils.DismissCallback dismissCallback;

    public void notifyDismiss() {
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismiss();
        }
    }

    public void onShareResult(int resultCode) {
        if (this.resultListener != null) {
            // The sub code carries the share type, so a result code 2 for a type-5 share yields
            // code 2 and sub code 5.
            ShareResult sharePageShareResult = new ShareResult().setCode(resultCode).setSubCode(shareContent.getShareType());
            this.resultListener.onResult(sharePageShareResult);
        }
        Logger.log("ShareFactory", "resultCode = " + resultCode);
        // Result code 4 keeps the share dialog open
        if (resultCode != 4) {
            notifyDismiss();
        }
        // Removes the image file that dispatchShare saved from a downloaded URL. Params without a
        // local image leave the disk untouched.
        if (shareContent != null && !TextUtils.isEmpty(shareContent.getImageLocalUrl())) {
            FileUtil.deleteFile(shareContent.getImageLocalUrl());
        }
        // After this reset, a second result for the same share reaches no listener.
        this.resultListener = null;
        this.shareContent = null;
    }
}
