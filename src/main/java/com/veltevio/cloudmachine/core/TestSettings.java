package com.veltevio.cloudmachine.core;

import com.veltevio.cloudmachine.log.Logger;

/**
 * Whether the app talks to the test servers (AppConfig.testMode, set at AppConfig.load).
 */
public class TestSettings {
    public static boolean testMode = false;

    public static void init() {
        Logger.log("TestSettings", testMode ? "test servers" : "production servers");
    }
}
