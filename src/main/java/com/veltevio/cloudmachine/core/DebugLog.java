package com.veltevio.cloudmachine.core;

import com.veltevio.cloudmachine.util.AppContext;

/**
 * Base of the app's path settings (config.AppKeys): init() fills the paths under getBaseDir(), the
 * folder InitManager names with init(String) (empty: the app's own files folder). ErrorReporter runs
 * it at start (AppConfig.load).
 */
public abstract class DebugLog {
    private static String baseDir = "";

    public static void init(String dir) {
        baseDir = dir == null ? "" : dir;
    }

    public abstract void init();

    protected String getBaseDir() {
        return baseDir.isEmpty() ? AppContext.getContext().getFilesDir().getAbsolutePath() : baseDir;
    }
}
