/*
 * Formats a millisecond duration as zero-padded minutes and seconds.
 */
package cn.org.bjca.anysign.android.api.plugin.putils;

import java.util.Locale;

public class TimeUtils {

    /**
     * 毫秒转换为"分.秒"，例如 65000 为 "01.05"
     */
    public static String convertMilliSecondToMinute2(int milliSecond) {
        // Integer division drops leftover milliseconds, so 65999 also gives "01.05". Minutes are
        // not capped: 6000000 gives "100.00".
        int seconds = milliSecond / 1000;
        return String.format(Locale.US, "%02d.%02d", seconds / 60, seconds % 60);
    }
}
