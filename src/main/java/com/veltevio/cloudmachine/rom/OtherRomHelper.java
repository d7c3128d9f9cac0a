package com.veltevio.cloudmachine.rom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Any other system from before Android 6, which has no overlay settings screen of its own: the
 * permission is turned on from the app's details screen.
 */
public class OtherRomHelper {

    public static boolean matchesRom() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static void requestPermission(Context context) throws IllegalAccessException {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            throw new IllegalAccessException(e.getMessage());
        }
    }
}
