package com.veltevio.cloudmachine.config;

import android.os.Environment;

/**
 * The channel this build is published in (DeviceInfo.init settles it from the channel info) and the
 * folder a downloaded update's apk is copied to.
 */
public class ApkDirs {
    public static int channelId = 0;

    public static String apkDir = Environment.getExternalStorageDirectory() + "/apk/";
}
