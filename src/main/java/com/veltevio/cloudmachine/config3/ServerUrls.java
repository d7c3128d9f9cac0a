/*
 * Holds the server URLs the app calls, and each one passes through ServerHost.redirect.
 * setTestingMode picks the debug or production base URL and fills the two guide URLs. Until it
 * runs, baseUrl, guideUrl and guideUrlAlt are null, so it must be called before any of them is
 * read.
 */
package com.veltevio.cloudmachine.config3;

import standin.ServerHost;

public class ServerUrls {
    public static String baseUrl;

    private static final String HTTP_URL_PRODUCTION = "http://api.cloud.service.example/majia";

    private static final String HTTP_URL_DEBUG = "http://api.cloud.testing.service.example/majia";

    /**
     * The template takes, in order, an int product id, an int channel id and a version string
     * through String.format.
     */
    public static String openUrlTemplate = ServerHost.redirect("http://api.service.example/open_majia.php?product_id=%d&channelid=%d&version=%s");

    public static String guideUrl;
    public static String guideUrlAlt;

    public static void setTestingMode(boolean isTest) {
        if (isTest) {
            baseUrl = HTTP_URL_DEBUG;
        } else {
            baseUrl = HTTP_URL_PRODUCTION;
        }

        guideUrl = "http://dev.service.example/scriptGuide.html?id=5112";
        guideUrlAlt = "http://dev.service.example/scriptGuide.html?id=5317";
        baseUrl = ServerHost.redirect(baseUrl);
        guideUrl = ServerHost.redirect(guideUrl);
        guideUrlAlt = ServerHost.redirect(guideUrlAlt);
        openUrlTemplate = ServerHost.redirect(openUrlTemplate);
    }
}
