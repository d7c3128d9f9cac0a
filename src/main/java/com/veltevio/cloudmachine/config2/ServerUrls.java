package com.veltevio.cloudmachine.config2;

public class ServerUrls {
    public static String apiUrl;
    public static String payPageUrl;

    public static void initUrls() {
        if (AppFlags.testMode) {
            apiUrl = "http://api.testing.server.example/GuaJiOperation.php";
            payPageUrl = "http://m.testing.server.example/charges.html";
        } else {
            apiUrl = "http://api.server.example/GuaJiOperation.php";
            payPageUrl = "http://pay.server.example/charges.html";
        }
    }
}
