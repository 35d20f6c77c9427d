/*
 * Formats the current instant once, with a pattern holding a single space, and splits it there, so
 * callers always get two parts: the date first, then the time.
 */
package com.weather.android.weather.activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * The date ("yyyy-MM-dd") and the time ("HH:mm") now in the time zone tzLong.
     */
    public static String[] splitTimeZone(String tzLong) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // An unknown zone id yields GMT, as TimeZone.getTimeZone does for ids it cannot parse.
        format.setTimeZone(TimeZone.getTimeZone(tzLong));
        return format.format(new Date()).split(" ");
    }
}
