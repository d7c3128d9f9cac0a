package com.veltevio.cloudmachine.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Which phone maker's system the app runs on, for the ones whose overlay ("float window")
 * permission has its own switch and screen: C Xiaomi (MIUI), B Meizu (Flyme), A Huawei (EMUI),
 * E 360 (Qiku), D OPPO (ColorOS).
 */
public class RomTypeChecker {
    /** The system's op number for drawing over other apps (AppOpsManager.OP_SYSTEM_ALERT_WINDOW). */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean matchesRomPermissionA() {
        return maker("huawei");
    }

    public static boolean matchesRomPermissionB() {
        return maker("meizu");
    }

    public static boolean matchesRomPermissionC() {
        return maker("xiaomi");
    }

    public static boolean matchesRomPermissionD() {
        return maker("oppo");
    }

    public static boolean matchesRomPermissionE() {
        return maker("qiku") || maker("360");
    }

    private static boolean maker(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name);
    }

    /**
     * The app-ops switch these systems keep the overlay permission in; true when the system has no
     * such switch to ask.
     */
    static boolean checkOverlayOp(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (manager == null) {
            return true;
        }
        try {
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Opens the system screen of the intent; a screen this system does not have is reported as
     * IllegalAccessException, which FloatWindowManager answers with the platform screen.
     */
    static void open(Context context, Intent intent) throws IllegalAccessException {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            throw new IllegalAccessException(e.getMessage());
        }
    }
}
