// Stand-in for Umeng's Xiaomi push channel (not served): there is no vendor channel here, so
// registering does nothing; pushes reach the app through PushAgent alone.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
