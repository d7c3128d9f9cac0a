package com.veltevio.cloudmachine.config;

import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.core.ErrorReporter;
import com.veltevio.cloudmachine.core.TestSettings;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.config2.AppFlags;
import com.veltevio.cloudmachine.config2.ServerUrls;

public class AppConfig {
    /**
     * 测试模式开关
     */
    public static boolean testMode = false;


    /**
     * 日志开关
     */
    public static boolean logEnabled = false;

    /**
     * 详细日志开关
     */
    public static boolean logVerbose = false;

    public static void init() {

        ErrorReporter.setup(new AppKeys());
        ErrorReporter.init();
        // Logger
        Logger.enabled = logEnabled;
        Logger.setVerbose(logVerbose);
        TestSettings.testMode = testMode;
        TestSettings.init();

        AppConfig2.init();

        // AppFlags
        AppFlags.debugMode = false;
        AppFlags.testMode = testMode;
        AppFlags.verboseLogging = false;

        ServerUrls.initUrls();
    }


    public static final ApiResult.Platform platform = ApiResult.Platform.PI_YunGuaJi;

    public static boolean crashReporting = false;


    public static boolean hotfixEnabled = false;


    public static boolean offlineMode = false;
}
