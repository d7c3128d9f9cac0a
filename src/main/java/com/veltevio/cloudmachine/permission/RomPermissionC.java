package com.veltevio.cloudmachine.permission;

import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on Xiaomi (MIUI): its app-ops switch and the system screen that turns it on.
 */
public class RomPermissionC {

    public static boolean hasPermission(Context context) {
        return RomTypeChecker.checkOverlayOp(context);
    }

    public static void requestPermission(Context context) throws IllegalAccessException {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        RomTypeChecker.open(context, intent);
    }
}
