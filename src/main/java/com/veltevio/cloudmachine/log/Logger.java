/*
 * Sends the app's log lines to android.util.Log. Every method first checks the shared static
 * enabled flag, and debug also needs verbose. The flags are plain static fields, so a change
 * applies to every later call from any class.
 */
package com.veltevio.cloudmachine.log;

import android.util.Log;

/**
 * The app's log, on android.util.Log. Nothing is written while {@link #enabled} is false; debug lines only
 * in verbose mode (both set by AppConfig.load).
 */
public class Logger {
    public static boolean enabled = true;
    private static boolean verbose = false;

    public static void setVerbose(boolean verbose) {
        Logger.verbose = verbose;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, Throwable e) {
        if (enabled) {
            Log.w(tag, e);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled && verbose) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, Throwable e) {
        if (enabled) {
            // The throwable's toString becomes the message line, and its stack trace follows it.
            Log.e(tag, String.valueOf(e), e);
        }
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
