/*
 * Keeps the share keys as process-wide static fields. install() stores them and registers the
 * Weibo SDK with the application context. ITEM_ICONS and ITEM_TITLES describe six share targets in
 * one fixed order, and IMAGE_CACHE_DIR names a folder for share pictures. Every static initializer
 * here calls AppContext.getContext(), so that context must be ready before the class is first
 * touched. install() should run before any ShareParams is built, because ShareParams copies
 * platform when it is constructed.
 */
package com.veltevio.cloudmachine.share.config;

import android.content.Context;

import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.share.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.io.File;

public class ShareConfig {

    /**
     * Stays 0 until install(). Each ShareParams copies this value in its constructor, so a later
     * change doesn't reach instances that already exist.
     */
    public static int platform = 0;
    /**
     * These are empty until install(). ShareToQQActivity passes qqAppId to Tencent.createInstance,
     * and install() passes weiboAppKey to AuthInfo.
     */
    public static String wechatAppId = "";
    public static String weiboAppKey = "";
    public static String qqAppId = "";
    public static String appSecret = "";

    public static void install(int platform, String wechatAppId, String qqAppId, String weiboAppKey, String appSecret) {
        ShareConfig.platform = platform;
        ShareConfig.appSecret = appSecret;
        ShareConfig.wechatAppId = wechatAppId;
        ShareConfig.qqAppId = qqAppId;
        ShareConfig.weiboAppKey = weiboAppKey;

        Context context = AppContext.getContext();

        // Registers the Weibo SDK with the key just stored, a fixed OAuth redirect address and a
        // comma-joined list of permission scopes. The WeChat and QQ ids are only stored here.
        WbSdk.install(
                context,
                new AuthInfo(context, ShareConfig.weiboAppKey,
                        "https://api.weibo.com/oauth2/default.html",
                        "email,"
                                + "direct_messages_read,"
                                + "direct_messages_write,"
                                + "friendships_groups_read,"
                                + "friendships_groups_write,"
                                + "statuses_to_me_read,"
                                + "follow_app_official_microblog,"
                                + "invitation_write"));
    }

    /**
     * Parallel to ITEM_TITLES: index i in both arrays is the same target, so reorder them
     * together.
     */
    public static final int[] ITEM_ICONS = {
            R.drawable.share_selector_wx_scene_session,
            R.drawable.share_selector_wx_timeline,
            R.drawable.share_selector_qq,
            R.drawable.share_selector_qzone,
            R.drawable.share_selector_weibo,
            R.drawable.share_selector_copy_url
    };

    /**
     * Resolved once, during class initialization, so the titles keep the locale that was in effect
     * then even if it changes later.
     */
    public static final String[] ITEM_TITLES = new String[]{
            AppContext.getContext().getString(R.string.share_wx_scene_session),
            AppContext.getContext().getString(R.string.share_wx_timeline),
            AppContext.getContext().getString(R.string.share_qq),
            AppContext.getContext().getString(R.string.share_qzone),
            AppContext.getContext().getString(R.string.share_weibo),
            AppContext.getContext().getString(R.string.share_copy_url)
    };

    /**
     * Where a share's downloaded picture is saved for the share apps to read: the app's external
     * cache (the internal one when there is no external storage).
     */
    public static final String IMAGE_CACHE_DIR = new File(AppContext.getContext().getExternalCacheDir() != null
            ? AppContext.getContext().getExternalCacheDir() : AppContext.getContext().getCacheDir(), "share").getPath();

}
