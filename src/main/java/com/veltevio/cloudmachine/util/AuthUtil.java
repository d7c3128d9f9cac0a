package com.veltevio.cloudmachine.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The login parameters a web page gets from the app (JsBridgeHandler authorize / after a login).
 */
public class AuthUtil {
    /**
     * "uin=..&key=..&appid=..&productid=..&sdkversion=..", each value URL-encoded when encode.
     */
    public static String buildLoginParams(String uin, String key, String appId, int productId, int sdkVersion, boolean encode) {
        return "uin=" + value(uin, encode) + "&key=" + value(key, encode) + "&appid=" + value(appId, encode)
                + "&productid=" + productId + "&sdkversion=" + sdkVersion;
    }

    private static String value(String value, boolean encode) {
        if (value == null) {
            return "";
        }
        if (!encode) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
