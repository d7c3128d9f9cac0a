/*
 * Holds process-wide endpoint settings. initUrls picks the API and pay-page addresses by
 * AppFlags.testMode, passes each through ServerHost.redirect, and sets the player cache path under
 * the app's files directory. These fields stay null until initUrls runs, so it must run after
 * testMode is set and after AppContext can return a context.
 */
package com.veltevio.cloudmachine.config2;

import com.veltevio.cloudmachine.util.AppContext;

import standin.ServerHost;

public class ServerUrls {
    public static String apiUrl;
    public static String payPageUrl;

    /**
     * 账号服务的应用 id、key 和渠道
     */
    public static String appId = "";
    public static String appKey = "";
    public static String channel = "";

    /**
     * 玩家信息缓存文件
     */
    public static String playerCachePath;

    public static void initUrls() {
        if (AppFlags.testMode) {
            apiUrl = "http://api.testing.server.example/GuaJiOperation.php";
            payPageUrl = "http://m.testing.server.example/charges.html";
        } else {
            apiUrl = "http://api.server.example/GuaJiOperation.php";
            payPageUrl = "http://pay.server.example/charges.html";
        }
        // This runs after the branch, so test and live addresses both go through it.
        apiUrl = ServerHost.redirect(apiUrl);
        payPageUrl = ServerHost.redirect(payPageUrl);
        playerCachePath = AppContext.getContext().getFilesDir() + "/player";
    }
}
