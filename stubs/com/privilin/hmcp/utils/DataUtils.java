// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the SDK's small key/value store (SharedPreferences).
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtils {
    private static DataUtils instance;

    private final SharedPreferences preferences;

    private DataUtils(Context context) {
        preferences = context.getSharedPreferences("privilin_hmcp", Context.MODE_PRIVATE);
    }

    public static synchronized DataUtils getSharedInstance(Context context) {
        if (instance == null) {
            instance = new DataUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getPreferences(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
