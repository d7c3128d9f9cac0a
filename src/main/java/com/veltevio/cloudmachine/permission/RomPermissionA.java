package com.veltevio.cloudmachine.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on Huawei (EMUI): its app-ops switch and the system screen that turns it on.
 */
public class RomPermissionA {

    public static boolean hasPermission(Context context) {
        return RomTypeChecker.checkOverlayOp(context);
    }

    public static void requestPermission(Context context) throws IllegalAccessException {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        RomTypeChecker.open(context, intent);
    }
}
