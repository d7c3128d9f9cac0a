package com.veltevio.cloudmachine.compat;

import android.os.Build;

public class VersionCheck {
    /**
     * Device is at API level 27 or greater.
     */
    @Deprecated
    public static boolean isAtLeastApi27() {
        return Build.VERSION.SDK_INT >= 27;
    }
}
