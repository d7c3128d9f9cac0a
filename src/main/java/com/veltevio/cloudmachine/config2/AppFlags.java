/*
 * Global mutable switches for debug, test and verbose logging, all off by default.
 */
package com.veltevio.cloudmachine.config2;

public class AppFlags {
    public static boolean debugMode = false;
    public static boolean testMode = false;
    public static boolean verboseLogging = false;
}
