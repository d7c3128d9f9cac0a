package com.veltevio.cloudmachine.config;

import org.json.JSONObject;

public class GameAssistHelper {
    public static boolean enabled = false;
    public static String text = "";
    public static String url = "";

    public static void parse(JSONObject data) {
        try {
            enabled = data.getInt("is_show") == 1;
            text = data.getString("text");
            url = data.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
