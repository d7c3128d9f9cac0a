/*
 * Collects device and app facts into static fields and builds the common protobuf user header from
 * them. initWithChannel must run first, because buildHead reads imei, channelKey, simOperatorCode,
 * networkType, appVersion and customId. Until then these hold their defaults ("" or 0). buildHead
 * also reads the shared ApkDirs.channelId, which initWithChannel may overwrite, and the current
 * UserSession user.
 */
package com.veltevio.cloudmachine.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.config.ApkDirs;
import com.veltevio.cloudmachine.constants.ChannelConstants;
import com.veltevio.cloudmachine.proto.ApiResult;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.cloudmachine.util.ChannelInfo;
import com.veltevio.cloudmachine.util.IdUtil;

public class DeviceInfo {
    /**
     * Numeric form of the SIM's MCC+MNC string, or 0 when there is no SIM operator or it is not a
     * number.
     */
    public static int simOperatorCode = 0;

    /**
     * 2 for Wi-Fi, 1 for mobile data, 0 otherwise. buildHead maps it through
     * ApiResult.NetworkType.valueOf.
     */
    public static int networkType = 0;

    /**
     * buildHead passes this to setPlatform, and generated protobuf setters reject null, so it must
     * be assigned before the first header is built.
     */
    public static ApiResult.Platform platform;

    public static String imei = "";

    public static String customId = "";

    public static String channelKey = "";

    public static String appVersion = "";

    /** The Android API level the app runs on. */
    public static int sdkVersion = Build.VERSION.SDK_INT;

    public static void init(Context context) {
        initWithChannel(context, ApkDirs.channelId);
    }

    /**
     * Each probe below sits in its own try, so one failing lookup leaves that field at its
     * previous value and the remaining probes still run.
     */
    public static void initWithChannel(Context context, int channelId) {
        ChannelInfo channelKeyObj = new ChannelInfo(ChannelConstants.channelSource, String.valueOf(channelId));
        imei = channelKeyObj.imei;
        channelKey = channelKeyObj.channelKey;
        try {
            // ApkDirs.channelId changes only when ChannelInfo yields a parseable integer.
            // Otherwise the passed-in value stays in place.
            ApkDirs.channelId = Integer.valueOf(channelKeyObj.channelId);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Log.i("HeadUserInfo", "HeadUserInfo mChannelId " + ApkDirs.channelId);
        Log.i("HeadUserInfo", "HeadUserInfo mIMEI " + imei);
        try {
            // A missing telephony service makes getSimOperatorCode throw a NullPointerException,
            // which is caught here and leaves the code at 0.
            simOperatorCode = getSimOperatorCode(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            networkType = getNetworkType(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            appVersion = getAppVersion(context);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            // Any failure leaves customId at its last value, "" on the first run, and nothing is
            // logged.
            customId = IdUtil.getCustomId("");
        } catch (Exception e4) {
        }
    }

    public static ApiResult.UserInfo2 buildCommonHead() {
        return buildHead(false, appVersion);
    }

    /**
     * admm and appVer let callers override two header fields. An empty appVer falls back to the
     * cached appVersion.
     */
    public static ApiResult.UserInfo2 buildHead(boolean admm, String appVer) {
        String mobile = "";
        if (UserSession.getUser() != null) {
            // Concatenating onto an empty string keeps the value non-null for setMobile even when
            // getMobile returns null.
            mobile = mobile + UserSession.getUser().getMobile();
        }
        return ApiResult.UserInfo2.newBuilder()
                .setImei(imei).setDeviceId(imei)
                .setPlatform(platform)
                .setAppVersion(TextUtils.isEmpty(appVer) ? appVersion : appVer)
                .setOsVersion(Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE)
                .setPlatformType(ApiResult.PlatformType.PT_Android)
                .setSimOperator(simOperatorCode)
                .setNetworkType(ApiResult.NetworkType.valueOf(networkType))
                .setChannelId(ApkDirs.channelId)
                .setSubPlatformType(ApiResult.SubPlatformType.SPT_Android_General)
                .setChannelKey(channelKey)
                .setAdmm(admm)
                .setCustomId(customId)
                .setMobile(mobile)
                .setSdkInt(Build.VERSION.SDK_INT)
                .setModel(Build.MODEL == null ? "" : Build.MODEL)
                .build();
    }

    /**
     * Uses the given context's PackageManager but looks up AppContext's package name. It returns
     * "" if the package is not found.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(AppContext.getContext()
                    .getPackageName(), 1);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public static int getSimOperatorCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simOperatorCode = 0;
        try {
            // For example, an operator string "46001" becomes 46001. A non-numeric string throws
            // NumberFormatException, and the method returns 0.
            simOperatorCode = (tm.getSimOperator() == null || tm.getSimOperator().equals(""))
                    ? 0 : Integer.valueOf(tm.getSimOperator());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return simOperatorCode;
    }

    /**
     * Returns 0 when there is no connectivity service, no active network, or a network that is
     * neither Wi-Fi nor mobile.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 2;
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 1;
                }
                return 0;
            }
            return 0;
        }
        return 0;
    }
}
