package com.veltevio.cloudmachine.social;

import android.content.Context;

import com.veltevio.cloudmachine.util.PackageUtils;

/**
 * Checks on the apps the user has: QQ.
 */
public class ContextChecker {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isQqInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, QQ_PACKAGE);
    }
}
