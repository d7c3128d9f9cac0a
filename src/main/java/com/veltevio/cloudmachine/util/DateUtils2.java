/*
 * Formats times with a new SimpleDateFormat in the default locale on each call, so no formatter is
 * shared between threads. Days are compared by calendar date in the default time zone.
 */
package com.veltevio.cloudmachine.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows them. The format(...) forms take a server time in seconds; the others take
 * milliseconds.
 */
public class DateUtils2 {
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static String format(String pattern, int seconds) {
        return format(seconds, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /**
     * Seconds are scaled to milliseconds before formatting; for example 90 seconds becomes 90000
     * ms.
     */
    public static String format(long seconds, SimpleDateFormat format) {
        return format.format(new Date(seconds * 1000L));
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date(time));
    }

    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // Both times are read in the default time zone, so two times a minute apart on either side
        // of local midnight count as different days.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whole days elapsed from start to end (both in milliseconds).
     */
    public static long daysBetween(long start, long end) {
        // Integer division truncates toward zero: 47 hours gives 1, and an end before start gives
        // zero or a negative count.
        return (end - start) / DAY_MS;
    }
}
