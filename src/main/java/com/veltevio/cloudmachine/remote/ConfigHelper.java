package com.veltevio.cloudmachine.remote;

import android.text.TextUtils;

import com.veltevio.cloudmachine.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's remote switches: request(url) fetches a JSON object of switches (e.g. {"is_pretender":
 * false, "game_assist_entry": "..."}) and adds them to the set that getBoolean / getValue read.
 * request blocks while it fetches: callers run it off the main thread, and hear the result on theirs.
 */
public class ConfigHelper {
    private static final int TIMEOUT_MS = 10000;
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    public interface ConfigCallback {
        void onSuccess();

        void onFailure();
    }

    public static void request(String url, ConfigCallback callback) {
        boolean ok = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject json = new JSONObject(readAll(connection.getInputStream()));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, String.valueOf(json.get(key)));
                }
                ok = true;
            } else {
                Logger.error("ConfigHelper", url + " answered HTTP " + connection.getResponseCode());
            }
        } catch (IOException | JSONException e) {
            Logger.error("ConfigHelper", url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /** The switch as true/false ("true" or "1"), or defValue when no request has set it. */
    public static boolean getBoolean(String key, boolean defValue) {
        String value = values.get(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The switch's value as text, or null when no request has set it. */
    public static String getValue(String key) {
        return values.get(key);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
