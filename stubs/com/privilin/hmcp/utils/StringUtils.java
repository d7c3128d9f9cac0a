// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): text helpers for the server's prompt texts, whose value goes where the text has "%s".
package com.privilin.hmcp.utils;

import android.content.Context;
import android.text.Html;

import com.privilin.hmcp.saas_ui.R;

public class StringUtils {
    /** "剩余%s" with "5秒" gives "剩余5秒"; a text without "%s" is returned as it is, null as "". */
    public static String replaceString(String text, String value) {
        if (text == null) {
            return "";
        }
        return text.replace("%s", value == null ? "" : value);
    }

    /** The plain text of an HTML text. */
    public static String formatStringWithHtml(String html) {
        return html == null ? "" : Html.fromHtml(html).toString();
    }

    /** A duration in ms as hours, minutes and seconds, leaving out leading zero units. */
    public static String formatTime(Context context, int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append(context.getString(R.string.privilin_hmcp_hour));
        }
        if (hours > 0 || minutes > 0) {
            sb.append(minutes).append(context.getString(R.string.privilin_hmcp_min));
        }
        sb.append(seconds % 60).append(context.getString(R.string.privilin_hmcp_second));
        return sb.toString();
    }
}
