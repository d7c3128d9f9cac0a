/*
 * Answers connection questions from the active network that ConnectivityManager reports. Both
 * checks go through activeNetwork, so a missing service or no active network reads as not
 * connected.
 */
package com.veltevio.cloudmachine.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltevio.cloudmachine.util.AppContext;

/**
 * The device's connection: any network, or WiFi.
 */
public class NetworkUtil {

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Being connected is not enough here: a connection of any type other than WiFi, such as
        // mobile data, returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(AppContext.getContext());
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
