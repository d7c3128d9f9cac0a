package com.veltevio.cloudmachine.hr;

import com.veltevio.cloudmachine.util.AppContext;

import java.io.File;

/**
 * The files a script runtime prepares for its mode, under the app's files folder ("script");
 * reset drops them so the next start prepares them for the new mode.
 */
public class ScriptEnvironment {
    private static final ScriptEnvironment INSTANCE = new ScriptEnvironment();

    public static ScriptEnvironment getInstance() {
        return INSTANCE;
    }

    public void reset() {
        delete(new File(AppContext.getContext().getFilesDir(), "script"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
