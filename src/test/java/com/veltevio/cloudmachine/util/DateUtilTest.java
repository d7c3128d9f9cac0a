/*
 * Sets the default time zone to Asia/Shanghai for each test and restores it afterwards, because
 * the default is JVM-wide and would affect later tests. at builds a time from a year and day of
 * year, on builds one from a calendar date, and both clear the calendar first so seconds and
 * milliseconds are zero. The tests cover formatTime's three formats, isSameWeek with weeks that
 * start on Sunday, and isIntervalOverThreeDays.
 */
package com.veltevio.cloudmachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** Notification times and the tip show rules (TipsUtil: once a week, after three days). */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    private static long at(int year, int dayOfYear, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Without clear, every field not set below would keep the current instant's value, seconds
        // and milliseconds included.
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.DAY_OF_YEAR, dayOfYear);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    private static long on(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The month is zero-based, as Calendar constants such as MARCH are.
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void formatTimeShowsClockTodayDateAndClockThisYearFullDateOtherYears() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int today = now.get(Calendar.DAY_OF_YEAR);
        // A time today is shown as the clock alone.
        assertEquals("09:05", DateUtil.formatTime(at(year, today, 9, 5)));
        // Day 1 or 2 of the year is in January and differs from today, so the expected text is
        // "01-01 08:30" or "01-02 08:30".
        int otherDay = today == 1 ? 2 : 1;
        assertEquals("01-0" + otherDay + " 08:30", DateUtil.formatTime(at(year, otherDay, 8, 30)));
        Calendar lastYear = Calendar.getInstance();
        // The same day of the year one year back must be shown as a full date with no clock.
        lastYear.setTimeInMillis(at(year - 1, today, 9, 5));
        String expected = String.format("%04d-%02d-%02d", year - 1, lastYear.get(Calendar.MONTH) + 1,
                lastYear.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected, DateUtil.formatTime(lastYear.getTimeInMillis()));
    }

    @Test
    public void weeksStartOnSunday() {
        // 2024-03-03 is a Sunday.
        assertTrue(DateUtil.isSameWeek(on(2024, Calendar.MARCH, 4, 10), on(2024, Calendar.MARCH, 6, 8)));
        // Sunday 00:00 and the following Saturday 23:00 fall in one week.
        assertTrue(DateUtil.isSameWeek(on(2024, Calendar.MARCH, 3, 0), on(2024, Calendar.MARCH, 9, 23)));
        // Saturday 9 March and Sunday 10 March fall in different weeks, because a new week starts
        // on Sunday.
        assertFalse(DateUtil.isSameWeek(on(2024, Calendar.MARCH, 9, 23), on(2024, Calendar.MARCH, 10, 1)));
        // A time of -1 is never in the same week as a real date.
        assertFalse(DateUtil.isSameWeek(-1, on(2024, Calendar.MARCH, 6, 8)));
    }

    @Test
    public void intervalMustExceedThreeDays() {
        long now = on(2024, Calendar.MARCH, 10, 12);
        // Exactly three days is not over three days; four days is.
        assertFalse(DateUtil.isIntervalOverThreeDays(now - 3 * DAY, now));
        assertTrue(DateUtil.isIntervalOverThreeDays(now - 4 * DAY, now));
        // A previous time of -1 counts as over three days.
        assertTrue(DateUtil.isIntervalOverThreeDays(-1, now));
    }
}
