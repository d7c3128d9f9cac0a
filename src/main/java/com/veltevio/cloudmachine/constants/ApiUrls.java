package com.veltevio.cloudmachine.constants;

/**
 * The app server's addresses for the envelope requests of request2 (app list 2222, feedback 1001,
 * guide config 2204, script list 2202); AppConfig2.init fills them with the other server addresses.
 */
public class ApiUrls {
    public static String appListUrl;
    public static String feedbackUrl;
    public static String guideConfigUrl;
    public static String scriptListUrl;
}
