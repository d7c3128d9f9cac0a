/*
 * Holds one boolean read from the app's manifest meta-data key IS_PRETENDER. It stays false until
 * loadPretenderFlag runs, and it keeps its old value if the lookup fails.
 */
package com.veltevio.cloudmachine.config3;

import android.content.pm.PackageManager;

import com.veltevio.cloudmachine.util.AppContext;

public class PretenderFlag {
    public static boolean isPretender = false;

    public static void loadPretenderFlag() {
        try {
            // The metaData bundle is null when the application declares no meta-data, so that case
            // ends in the catch below.
            isPretender = AppContext.getContext().getPackageManager().getApplicationInfo(AppContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("IS_PRETENDER", false);
        } catch (Exception e) {
            // Missing package info or meta-data leaves the flag unchanged.
        }
    }
}
