package com.veltevio.cloudmachine.util;

import com.veltevio.cloudmachine.prefs.PreferenceHelper;

import java.util.UUID;

public class IdUtil {
    /**
     * This install's own id (made once, then kept in the preferences), after the prefix.
     */
    public static String getCustomId(String prefix) {
        String id = PreferenceHelper.getString("custom_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PreferenceHelper.putString("custom_id", id);
        }
        return prefix + id;
    }
}
