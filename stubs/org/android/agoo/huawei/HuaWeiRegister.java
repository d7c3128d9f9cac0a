// Stand-in for Umeng's Huawei push channel (not served): there is no vendor channel here, so
// registering does nothing; pushes reach the app through PushAgent alone.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
