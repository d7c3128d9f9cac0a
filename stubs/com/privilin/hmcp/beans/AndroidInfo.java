// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): this device's identity.
package com.privilin.hmcp.beans;

import android.content.Context;
import android.provider.Settings;

public class AndroidInfo {
    public String androidId;

    public AndroidInfo(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
