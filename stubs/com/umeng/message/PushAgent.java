// Stand-in for Umeng push (not served): registration hands the callback a device token made from
// this device's ANDROID_ID and the app's package name (SHA-1, hex), on the main thread.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private String registrationId = "";

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    byte[] digest = MessageDigest.getInstance("SHA-1")
                            .digest((androidId + "/" + context.getPackageName()).getBytes("UTF-8"));
                    StringBuilder token = new StringBuilder();
                    for (byte b : digest) {
                        token.append(String.format("%02x", b & 0xff));
                    }
                    registrationId = token.toString();
                    callback.onSuccess(registrationId);
                } catch (Exception e) {
                    callback.onFailure(e.toString(), "-1");
                }
            }
        });
    }

    /** The token of the last successful registration, or "" before one. */
    public String getRegistrationId() {
        return registrationId;
    }
}
