package com.veltevio.cloudmachine.constants;

public class ChannelConstants {
    /**
     * The application meta-data that names the channel id a package was published in (DeviceInfo);
     * without it the built-in ApkDirs.channelId stays.
     */
    public static String channelSource = "CHANNEL_ID";
}
