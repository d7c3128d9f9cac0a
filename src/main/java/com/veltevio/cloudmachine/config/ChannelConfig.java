/*
 * Holds the install channel and the file provider authority; authority stays empty until code
 * formats authorityFormat and stores the result.
 */
package com.veltevio.cloudmachine.config;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class ChannelConfig {
    /**
     * Provider authority 格式。
     */
    public static String authorityFormat = "%s.fileprovider";

    /**
     * 完整的 Provider authority。
     */
    public static String authority = "";

    /**
     * 安装包的渠道名
     */
    public static String channel = "";
}
