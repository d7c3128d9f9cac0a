package com.veltevio.cloudmachine.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on OPPO (ColorOS): its app-ops switch and the system screen that turns it on.
 */
public class RomPermissionD {

    public static boolean hasPermission(Context context) {
        return RomTypeChecker.checkOverlayOp(context);
    }

    public static void requestPermission(Context context) throws IllegalAccessException {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        RomTypeChecker.open(context, intent);
    }
}
