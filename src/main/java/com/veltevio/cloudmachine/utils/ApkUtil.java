package com.veltevio.cloudmachine.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.veltevio.cloudmachine.constants.ChannelConstants;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * The installed package's channel and the copy of a downloaded update's apk.
 */
public class ApkUtil {

    /**
     * The channel the package was published in: the application meta-data that names it
     * (ChannelConstants.channelSource), "" when the manifest has none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(ChannelConstants.channelSource) != null) {
                return String.valueOf(info.metaData.get(ChannelConstants.channelSource));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the apk at apkPath into dir under its own name; false when it could not.
     */
    public static boolean copyApk(String apkPath, String dir) {
        File src = new File(apkPath);
        File target = new File(dir, src.getName());
        if (!src.isFile() || target.getAbsolutePath().equals(src.getAbsolutePath())) {
            return false;
        }
        try {
            FileUtil.writeBytes(FileUtil.readBytes(apkPath), target.getPath());
            return true;
        } catch (IOException e) {
            Logger.log("ApkUtil", "copy failed: " + e);
            target.delete();
            return false;
        }
    }
}
