/*
 * Turns server time strings into minute-precision, date-only or relative text, and each public
 * String method returns the input unchanged when it cannot be parsed. Every call builds its own
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.symelin.gym.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。服务器的时间格式为"yyyy-MM-dd HH:mm:ss"。
 */
public class TimeUtil {
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * These are spans in milliseconds, and the L suffix keeps the products in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * "2017-05-03 14:20:36" -> "2017-05-03 14:20"。无法解析时原样返回。
     */
    public static String formatTimeNormal(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 相对时间:一分钟内"刚刚",一小时内"n分钟前",一天内"n小时前",七天内"n天前",
     * 更早的显示"yyyy-MM-dd"。无法解析时原样返回。
     */
    public static String getTime(String time) {
        Date date;
        try {
            date = parse(time);
        } catch (ParseException e) {
            return time;
        }
        // A time ahead of the device clock also counts as "刚刚".
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return formatYearMonthDay(date);
    }

    /**
     * "2017-05-03 14:20:36" -> "2017-05-03"。无法解析时原样返回。
     */
    public static String formatYearMonthDay(String time) {
        try {
            return formatYearMonthDay(parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 日期 -> "yyyy-MM-dd"
     */
    public static String formatYearMonthDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static Date parse(String time) throws ParseException {
        // Parsing and formatting use the device's default time zone.
        return new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(time);
    }
}
