/*
 * Static wrappers that forward a named event, alone or with string parameters, to Umeng's
 * MobclickAgent analytics calls.
 */
package com.veltevio.cloudmachine.report;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengReporter {

    public static void onEvent(Context context, String eventKey) {
        MobclickAgent.onEvent(context, eventKey);
    }

    public static void onEventWithParams(Context context, String key, Map<String, String> params) {
        MobclickAgent.onEvent(context, key, params);
    }
}
