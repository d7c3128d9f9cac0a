/*
 * Computes the app's storage paths into static fields when init() is called through the contract
 * it overrides from DebugLog. The cache, download and download-config paths are always set.
 * externalDir, usersDir and deviceConfigFile are set only when external storage is mounted, and
 * they stay null otherwise.
 */
package com.veltevio.cloudmachine.config;

import android.os.Environment;

import com.veltevio.cloudmachine.annotation.PathField;
import com.veltevio.cloudmachine.core.DebugLog;
import com.veltevio.cloudmachine.util.AppContext;

import java.io.File;

/**
 * APP 相关路径
 */
public class AppKeys extends DebugLog {

    @PathField
    public static String imageCacheDir;    // 图片缓存路径
    @PathField
    public static String imageDir;    // 图片保存路径（系统相册）
    @PathField
    public static String downloadDir;   // 下载路径
    @PathField
    public static String externalDir;    // 外部路径
    @PathField
    public static String usersDir;    // 外部用户路径
    @PathField
    public static String deviceConfigFile;    // 外部设备配置
    @PathField
    public static String downloadConfigDir;    // 下载配置文件夹

    /**
     * Changing this renames the download folder, and with it downloadConfigDir, which sits beneath
     * it.
     */
    public static String downloadsDirName = "downloads";

    /**
     * 应用 id 和密钥
     */
    public static String appId = "";
    public static String appSecret = "";

    @Override
    public void init() {
        // getBaseDir comes from DebugLog. downloadConfigDir is built from downloadDir, so these
        // assignments must keep their order.
        AppKeys.imageCacheDir = getBaseDir() + "/image/cache/" + AppContext.getAppName();
        AppKeys.imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + AppContext.getAppName();
        AppKeys.downloadDir = getBaseDir() + File.separator + downloadsDirName + File.separator;
        AppKeys.downloadConfigDir = downloadDir + "downloadConfig" + File.separator;// 下载配置文件夹

        // 外部存储卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalDir = Environment.getExternalStorageDirectory().toString() + "/" + AppContext.getAppName() + "/";
            usersDir = externalDir + "users/";
            deviceConfigFile = externalDir + "/device/device.config";
        }
    }
}
