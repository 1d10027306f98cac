/*
 * Formats the current time and measures the gap between two formatted times, both with one pattern
 * in the US locale and the default time zone.
 */
package com.sylarix.zjtest.xincheng.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as "yyyy-MM-dd HH:mm:ss" strings (record dates, the time the app went to the background,
 * error log file dates).
 */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getTimeString() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }

    /**
     * Milliseconds from time2 to time1: positive when time1 is the later one. A string that is not
     * in the pattern counts as no interval (0).
     */
    public static long getInterval(String time1, String time2) {
        // Example: 10:00:05 and 10:00:00 on the same day give 5000; swapped, they give -5000.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        try {
            return format.parse(time1).getTime() - format.parse(time2).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
