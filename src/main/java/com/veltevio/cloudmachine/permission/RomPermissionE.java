package com.veltevio.cloudmachine.permission;

import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on 360 (Qiku): its app-ops switch and the system screen that turns it on.
 */
public class RomPermissionE {

    public static boolean hasPermission(Context context) {
        return RomTypeChecker.checkOverlayOp(context);
    }

    public static void requestPermission(Context context) throws IllegalAccessException {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        RomTypeChecker.open(context, intent);
    }
}
