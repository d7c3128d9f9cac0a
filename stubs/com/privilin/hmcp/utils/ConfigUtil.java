// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): device facts: screen size and the network state recorded with every event.
package com.privilin.hmcp.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

public class ConfigUtil {
    /** Puts the network's type ("wifi", "mobile", "none") and state into CountlyUtil's fields. */
    public static void updateNetInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            CountlyUtil.mNetworkType = "none";
            CountlyUtil.mNetStatus = "disconnected";
        } else {
            CountlyUtil.mNetworkType = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
            CountlyUtil.mNetStatus = "connected";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void getScreenSize(Context context, Point point) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(point);
    }

    /** Whether a measured rate lets the stream play; the stand-in has no minimum beyond "some". */
    public static boolean isAllowedPlay(int rate) {
        return rate > 0;
    }
}
