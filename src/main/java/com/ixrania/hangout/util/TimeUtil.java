/*
 * Formats millisecond timestamps into date and time strings and parses server date strings back to
 * milliseconds, using Locale.CHINA and the device's default time zone. Each call builds a new
 * SimpleDateFormat, so no formatter object is shared between threads. The String overloads parse
 * first; when parsing gives 0 they return the raw input, or an empty string for null. The
 * relative-time text steps from minutes to hours to days before it prints a date.
 */
package com.ixrania.hangout.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing. Server date strings are "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtil {
    public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String getDate(Date date) {
        return format("yyyy-MM-dd", date.getTime());
    }

    public static String getTimeOnly(Date date) {
        return getTimeOnly(date.getTime());
    }

    public static String getTimeOnly(long time) {
        return format("HH:mm", time);
    }

    public static String getTimeNoSecond(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Gives the same output as getTimeNoSecond.
     */
    public static String getTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String getDateOnly(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * ms of a server date string (pattern null = server format); 0 when it can't be read.
     */
    public static long parseServerTime(String time, String pattern) {
        return getTimeLong(time, pattern == null ? SERVER_PATTERN : pattern);
    }

    /**
     * Returns 0 for null or empty input and for text that the pattern can't parse.
     */
    public static long getTimeLong(String time, String pattern) {
        if (TextUtils.isEmpty(time)) return 0;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "MM-dd HH:mm"
     */
    public static String cutYearSecondTime(long time) {
        return format("MM-dd HH:mm", time);
    }

    public static String cutYearSecondTime(String time) {
        long t = parseServerTime(time, null);
        return t == 0 ? (time == null ? "" : time) : cutYearSecondTime(t);
    }

    /**
     * Time relative to now: 刚刚, n分钟前, n小时前, n天前, then the date.
     */
    public static String getTimeFormatText(long time) {
        // Whole minutes since time; integer division truncates, so 59 s ago is 0. Example: 150
        // minutes gives 150 / 60 = 2 hours, and 3000 minutes gives 3000 / 1440 = 2 days.
        long diff = (System.currentTimeMillis() - time) / 60000;
        // A time in the future gives a negative difference and also lands here.
        if (diff < 1) return "刚刚";
        if (diff < 60) return diff + "分钟前";
        if (diff < 24 * 60) return diff / 60 + "小时前";
        if (diff < 30 * 24 * 60) return diff / (24 * 60) + "天前";
        // From 30 days on, the year is left out only when time falls in the current calendar year.
        return isSameYear(time, System.currentTimeMillis()) ? format("MM-dd", time) : format("yyyy-MM-dd", time);
    }

    public static String getTimeFormatText(String time) {
        long t = parseServerTime(time, null);
        return t == 0 ? (time == null ? "" : time) : getTimeFormatText(t);
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = calendar(a), cb = calendar(b);
        // DAY_OF_YEAR alone would match the same day in different years, so the year is compared
        // too.
        return isSameYear(a, b) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(long a, long b) {
        return calendar(a).get(Calendar.YEAR) == calendar(b).get(Calendar.YEAR);
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
