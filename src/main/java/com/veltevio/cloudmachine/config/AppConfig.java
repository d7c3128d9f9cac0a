/*
 * Holds process-wide static switches and runs the startup configuration sequence. load() copies
 * the switch values into the error reporter, logger, test settings and flags. It then has
 * AppConfig2 build its URL table and ServerUrls its own. The switches must be set before load()
 * runs, because the values are copied once and later changes to these fields are not carried over.
 */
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
     * 测试模式取自设置里保存的切换（TEST_SERVER_CONFIG）
     */
    public static boolean overrideTestEnv = false;

    /**
     * 设置里显示测服/正服切换
     */
    public static boolean envSwitchEnabled = false;

    /**
     * 设置里显示云机播放配置测试
     */
    public static boolean playConfigTestEnabled = false;

    /**
     * 调试开关
     */
    public static boolean isDebug = false;

    /**
     * 日志开关
     */
    public static boolean logEnabled = false;

    /**
     * 详细日志开关
     */
    public static boolean logVerbose = false;

    public static void load() {

        // The reporter is given an AppKeys instance before its init call; AppKeys.init() is the
        // method that fills the storage path fields.
        ErrorReporter.setup(new AppKeys());
        ErrorReporter.init();
        // Logger
        Logger.enabled = logEnabled;
        Logger.setVerbose(logVerbose);
        TestSettings.testMode = testMode;
        TestSettings.init();

        // Reads AppConfig.testMode directly to choose between the test and production host sets.
        AppConfig2.init();

        // AppFlags
        AppFlags.debugMode = false;
        // Only testMode is carried into AppFlags; the debug and verbose flags are set to false
        // here whatever isDebug or logVerbose hold.
        AppFlags.testMode = testMode;
        AppFlags.verboseLogging = false;

        ServerUrls.initUrls();
    }


    public static final ApiResult.Platform platform = ApiResult.Platform.PI_YunGuaJi;

    public static boolean crashReporting = false;


    public static boolean hotfixEnabled = false;


    public static boolean offlineMode = false;

    public static class Device {
        /**
         * 产品 id
         */
        public static int getId() {
            // Comes from the protobuf enum's wire number, so it changes only if the ApiResult
            // definition changes.
            return ApiResult.ProductId.PID_CloudMachine.getNumber();
        }
    }
}
