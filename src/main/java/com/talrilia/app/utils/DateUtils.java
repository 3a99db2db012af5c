package com.talrilia.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * How long ago a time in milliseconds was: 刚刚, N分钟前, N小时前, N天前, or its date after a week.
     */
    public static String getShortTime(long millis) {
        // Whole seconds, truncated. 5400 s gives "1小时前", and a time in the future gives a negative
        // count and "刚刚".
        long seconds = (System.currentTimeMillis() - millis) / 1000;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        } else if (seconds < 86400) {
            return seconds / 3600 + "小时前";
        } else if (seconds < 7 * 86400) {
            return seconds / 86400 + "天前";
        }
        // Month and day only, in the default time zone, so the same day a year earlier looks
        // identical.
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
