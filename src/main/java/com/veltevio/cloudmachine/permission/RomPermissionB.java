package com.veltevio.cloudmachine.permission;

import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on Meizu (Flyme): its app-ops switch and the system screen that turns it on.
 */
public class RomPermissionB {

    public static boolean hasPermission(Context context) {
        return RomTypeChecker.checkOverlayOp(context);
    }

    public static void requestPermission(Context context) throws IllegalAccessException {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        RomTypeChecker.open(context, intent);
    }
}
