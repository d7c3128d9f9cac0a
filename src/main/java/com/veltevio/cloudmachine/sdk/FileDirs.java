/*
 * Gives one shared instance whose getDownloadDir returns the app's external Downloads folder,
 * creating it if needed.
 */
package com.veltevio.cloudmachine.sdk;

import android.content.Context;
import android.os.Environment;

import com.veltevio.cloudmachine.util.AppContext;

import java.io.File;

/**
 * The SDK's folders: getDownloadDir() is where its downloads are saved (ends with a separator).
 */
public class FileDirs {
    private static final FileDirs INSTANCE = new FileDirs();

    public static FileDirs getInstance() {
        return INSTANCE;
    }

    public String getDownloadDir() {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir gives null when shared storage is not available, so the folder then
        // goes under the app's internal files.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
