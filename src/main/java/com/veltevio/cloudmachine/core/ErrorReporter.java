package com.veltevio.cloudmachine.core;

/**
 * Keeps the app's path settings (a DebugLog such as config.AppKeys) and fills them at start.
 */
public class ErrorReporter {
    private static DebugLog provider;

    public static void setup(DebugLog paths) {
        provider = paths;
    }

    public static void init() {
        if (provider != null) {
            provider.init();
        }
    }
}
