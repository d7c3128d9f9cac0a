/*
 * Formats strings in the English locale, so digits and decimal points come out the same on every
 * device. Also splits text into clickable pieces that fit a pixel width.
 */
package com.veltevio.cloudmachine.util;

import android.graphics.Paint;
import android.view.View;

import com.veltevio.cloudmachine.by.LinkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtil {

    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * Cuts text into pieces that each fit in maxWidth pixels at textSize pixels, in order, each
     * opening listener when clicked.
     */
    public static List<LinkItem> splitText(String text, int maxWidth, int textSize, View.OnClickListener listener) {
        List<LinkItem> items = new ArrayList<>();
        if (text == null || text.length() == 0) {
            return items;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        int start = 0;
        while (start < text.length()) {
            // breakText counts the characters that fit in maxWidth. Taking at least 1 makes sure a
            // character wider than maxWidth still moves start forward. At 10 px per character and
            // a width of 25, "abcdef" gives "ab", "cd", "ef".
            int count = Math.max(1, paint.breakText(text, start, text.length(), true, maxWidth, null));
            items.add(new LinkItem(text.substring(start, start + count), listener));
            start += count;
        }
        return items;
    }
}
