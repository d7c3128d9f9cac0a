package com.veltevio.cloudmachine.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The channel this package was published in and the device's ids within it (DeviceInfo): channelId
 * from the application meta-data named by the source (else the given id), imei the device's Android
 * id, channelKey the device's key in the channel.
 */
public class ChannelInfo {
    public String channelId;
    public String imei = "";
    public String channelKey;

    public ChannelInfo(String source, String defaultChannelId) {
        channelId = defaultChannelId;
        Context context = AppContext.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(source)) {
                channelId = String.valueOf(info.metaData.get(source));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            imei = androidId;
        }
        channelKey = channelId + "_" + imei;
    }
}
