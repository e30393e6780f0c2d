/*
 * Formats a Date with a given pattern, or with the default pattern when none is given.
 */
package com.quararen.yum.laigao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {
    /** pattern 为空时的格式, StringUtils.friendly_time 按此格式解析 */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String dateToString(Date date, String pattern) {
        if (pattern == null || pattern.length() == 0) {
            pattern = DEFAULT_PATTERN;
        }
        // A new formatter per call shares no state between threads, and the fixed locale keeps the
        // output independent of device settings.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
