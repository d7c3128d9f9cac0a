package com.veltevio.cloudmachine.config;

import org.json.JSONObject;

public class GameAssistHelper {
    public static boolean enabled = false;
    public static String text = "";
    public static String url = "";

    /**
     * The remote switch "game_assist_entry" (SplashActivity): a JSON object {is_show, text, url}; none
     * or an unreadable one leaves the entry as it is.
     */
    public static void setEntry(String json) {
        try {
            parse(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parse(JSONObject data) {
        try {
            boolean newEnabled = data.getInt("is_show") == 1;
            String newText = data.getString("text");
            String newUrl = data.getString("url");
            enabled = newEnabled;
            text = newText;
            url = newUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
