/*
 * Static calendar helpers on millisecond timestamps, read through Calendar.getInstance() and so in
 * the default time zone: a display formatter that shortens its output as the time nears today, a
 * same-week test, and a more-than-three-days test that leaves day counting to DateUtils2.
 */
package com.veltevio.cloudmachine.util;

import com.veltevio.cloudmachine.util.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 *
 */

public class DateUtil {

    /**
     * 按时间与当前时间的远近，格式化时间
     *
     * @param time 需要进行格式化的值
     * @return 格式化后的string数据
     */
    public static String formatTime(long time) {
        // Year is compared first because DAY_OF_YEAR alone would match the same date in another
        // year.
        Calendar nowCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if (calendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR)) {
            //非当年
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        } else if (nowCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            //当天
            return new SimpleDateFormat("HH:mm").format(new Date(time));
        } else {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
        }
    }



    /**
     * 是否是同一周的时间戳
     */
    public static boolean isSameWeek(long a, long b) {
        // weekStart keeps the time of day, so two instants in one week get starts on the same
        // calendar day, under 24 hours apart; e.g. Monday 23:00 and Saturday 01:00 give Sunday
        // 23:00 and Sunday 01:00, 22 hours apart.
        return Math.abs(weekStart(a) - weekStart(b)) < 24 * 60 * 60 * 1000;
    }

    private static long weekStart(long a) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(a);
        // DAY_OF_WEEK is 1 for Sunday, so Sunday steps back 0 days and Saturday 6, making Sunday
        // the week start; 6 days in milliseconds still fits in int.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return a - day * 24 * 60 * 60 * 1000;
    }


    // 时间间隔大于3天
    public static boolean isIntervalOverThreeDays(long old, long e) {
        boolean isIntervalOverThreeDays = false;

        long intervalDays = DateUtils2.daysBetween(old, e);
        // Strictly greater, so an interval of exactly 3 days gives false.
        if (intervalDays > 3) {
            isIntervalOverThreeDays = true;
        }
        return isIntervalOverThreeDays;
    }

}
