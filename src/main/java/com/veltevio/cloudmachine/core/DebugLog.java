package com.veltevio.cloudmachine.core;

import com.veltevio.cloudmachine.util.AppContext;

/**
 * Base of the app's path settings (config.AppKeys): init() fills the paths under getBaseDir(), the
 * app's own files folder. ErrorReporter runs it at start (AppConfig.load).
 */
public abstract class DebugLog {

    public abstract void init();

    protected String getBaseDir() {
        return AppContext.getContext().getFilesDir().getAbsolutePath();
    }
}
