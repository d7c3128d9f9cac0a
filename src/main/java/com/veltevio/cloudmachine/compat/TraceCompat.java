package com.veltevio.cloudmachine.compat;

import android.os.Build;
import android.os.Trace;

/**
 * Writes trace sections to the system trace buffer on API level 18 and above.
 */
public final class TraceCompat {

    public static void beginTrace(String traceName) {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.beginSection(traceName);
        }
    }

    public static void endTrace() {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.endSection();
        }
    }
}
