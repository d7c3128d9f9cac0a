/*
 * Answers whether the app may draw overlay windows and sends the user to grant that right. On API
 * 23 and up the check goes through Settings.canDrawOverlays. Below that, ROM-specific helpers
 * chosen by RomTypeChecker are tried in a fixed order. Requests follow the same order, with the
 * system overlay settings screen as the fallback. Both canDrawOverlays and the settings action are
 * reached by reflection.
 */
package com.veltevio.cloudmachine.floatwindow2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.veltevio.cloudmachine.permission.RomPermissionA;
import com.veltevio.cloudmachine.permission.RomPermissionB;
import com.veltevio.cloudmachine.permission.RomPermissionC;
import com.veltevio.cloudmachine.permission.RomPermissionD;
import com.veltevio.cloudmachine.permission.RomPermissionE;
import com.veltevio.cloudmachine.permission.RomTypeChecker;
import com.veltevio.cloudmachine.rom.OtherRomHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatWindowManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static FloatWindowManager instance;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }

        return instance;
    }

    public boolean hasOverlayPermission(Context context) {
        boolean bResult = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bResult = checkOverlayPermission(context);
        } else {
            // Below API 23 a matching ROM uses its own permission check
            if (RomTypeChecker.matchesRomPermissionC()) {
                bResult = RomPermissionC.hasPermission(context);
            } else if (RomTypeChecker.matchesRomPermissionB()) {
                bResult = RomPermissionB.hasPermission(context);
            } else if (RomTypeChecker.matchesRomPermissionA()) {
                bResult = RomPermissionA.hasPermission(context);
            } else if (RomTypeChecker.matchesRomPermissionE()) {
                bResult = RomPermissionE.hasPermission(context);
            } else if (RomTypeChecker.matchesRomPermissionD()) {
                bResult = RomPermissionD.hasPermission(context);
            } else {
                // With no ROM match below API 23, checkOverlayPermission skips its system call and
                // returns true, so permission is assumed granted.
                bResult = checkOverlayPermission(context);
            }
        }


        return bResult;
    }

    private boolean checkOverlayPermission(Context context) {
        // ROM B uses its own check on every API level, ahead of the system call.
        if (RomTypeChecker.matchesRomPermissionB()) {
            return RomPermissionB.hasPermission(context);
        }

        // Starts true, so a reflective failure, or an API level below 23, reports permission as
        // granted.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                // Looked up by reflection. Any lookup or invocation failure is logged and leaves
                // the result true.
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e("FloatWindowManager", Log.getStackTraceString(e));
            }
        }

        return result;
    }

    public void requestOverlayPermission(Context context) throws IllegalAccessException {
        // ROM helpers are tried in the same order as in the check (C, B, A, E, D), then
        // OtherRomHelper.
        try {
            if (RomTypeChecker.matchesRomPermissionC()) {
                RomPermissionC.requestPermission(context);
            } else if (RomTypeChecker.matchesRomPermissionB()) {
                RomPermissionB.requestPermission(context);
            } else if (RomTypeChecker.matchesRomPermissionA()) {
                RomPermissionA.requestPermission(context);
            } else if (RomTypeChecker.matchesRomPermissionE()) {
                RomPermissionE.requestPermission(context);
            } else if (RomTypeChecker.matchesRomPermissionD()) {
                RomPermissionD.requestPermission(context);
            } else if (OtherRomHelper.matchesRom()) {
                OtherRomHelper.requestPermission(context);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestOverlayPermissionForRom(context);
                } else {
                    // This throw is caught by the catch below, which rethrows a new one because
                    // the API level is still below 23.
                    throw new IllegalAccessException("not support rom");
                }
            }
        } catch (IllegalAccessException e) {
            // An IllegalAccessException from a ROM helper falls back to the generic request on API
            // 23 and up; below 23 the caller gets "not support rom". Exceptions thrown by the
            // fallback itself propagate out of this method.
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestOverlayPermissionForRom(context);
            } else {
                throw new IllegalAccessException("not support rom");
            }
        }
    }

    private void requestOverlayPermissionForRom(Context context) throws IllegalAccessException {
        // ROM B uses its own request. For any other ROM below API 23, this method does nothing.
        if (RomTypeChecker.matchesRomPermissionB()) {
            RomPermissionB.requestPermission(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openOverlaySettings(context);
            }
        }
    }

    public static void openOverlaySettings(Context context) throws IllegalAccessException {
        try {
            Class clazz = Settings.class;
            Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

            Intent intent = new Intent(field.get(null).toString());
            // NEW_TASK lets the settings activity start from a non-Activity context such as an
            // application or service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package: URI names this app's own package, so the settings screen opens for this
            // app.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            // Every failure, including a missing field or no activity to handle the intent, is
            // rewrapped as IllegalAccessException carrying the original message.
            throw new IllegalAccessException(e.getMessage());
        }
    }
}
