/*
 * Static string helpers for emptiness checks, lenient number parsing, input validation by regular
 * expression, relative time text and HTML unescaping. The parsers and validators accept null input
 * and return a default or false instead of throwing.
 */
package com.quararen.yum.laigao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具: 判空, 数字转换, 输入校验, 友好时间
 */
public class StringUtils {
    /**
     * Eleven digits in all, starting with 1, with a second digit from 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Only http or https with a host, an optional port and a path without whitespace; case is
     * ignored.
     */
    private static final Pattern URL = Pattern.compile("^https?://[\\w-]+(\\.[\\w-]+)*(:\\d+)?(/\\S*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * null, 空串或只有空白时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static int toInt(String s) {
        return toInt(s, 0);
    }

    /**
     * 不能转换时返回 defValue
     */
    public static int toInt(String s, int defValue) {
        try {
            // Null input throws from trim and is caught along with parse errors, so " 12 " gives
            // 12, while "1.5", "" and values beyond the int range give defValue.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int toInt(Object obj) {
        // Goes through toString, so an Integer 5 and the text "5" both give 5.
        return obj == null ? 0 : toInt(obj.toString(), 0);
    }

    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 把 DateUtil 默认格式的时间转成 "刚刚", "5分钟前", "3小时前", "昨天", "前天", "4天前", 更早的显示日期
     */
    public static String friendly_time(String time) {
        Date date;
        try {
            // Parsed in the device's default time zone, the same one Calendar uses below, so the
            // day boundaries match.
            date = new SimpleDateFormat(DateUtil.DEFAULT_PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return "";
        } catch (NullPointerException e) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A time in the future gives a negative difference and also shows as just now.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Minutes come from the exact difference, so a time 5 minutes ago shows minutes even
            // when it falls before midnight.
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        // Midnight today separates times shown as hours ago from times shown as day counts.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (date.getTime() >= today.getTimeInMillis()) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // Whole days from the time back to today's midnight, plus one; for example yesterday at
        // 23:00 is 1 hour before midnight, 0 full days, so 1 and yesterday, and the day before at
        // 12:00 is 36 hours back, so 2.
        long days = (today.getTimeInMillis() - date.getTime()) / (24 * 60 * 60 * 1000L) + 1;
        if (days == 1) {
            return "昨天";
        }
        if (days == 2) {
            return "前天";
        }
        // Times up to ten days back show a count; older ones show only the date.
        if (days <= 10) {
            return days + "天前";
        }
        return DateUtil.dateToString(date, "yyyy-MM-dd");
    }

    /**
     * 截取到 maxLen 个字符宽度 (汉字算 2), 截断时加 "..."
     */
    public static String subStringCN(String s, int maxLen) {
        if (s == null) {
            return "";
        }
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            // Any char above 0xFF counts as width 2; for example "ab" followed by two Chinese
            // characters with maxLen 4 reaches width 6 at the fourth char and returns the first
            // three plus "...", which is not counted in maxLen.
            width += s.charAt(i) > 0xFF ? 2 : 1;
            if (width > maxLen) {
                return s.substring(0, i) + "...";
            }
        }
        return s;
    }

    /**
     * 用逗号连接, 末尾不加逗号
     */
    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static boolean isMobileNO(String s) {
        // Input is trimmed before matching, so surrounding spaces are allowed.
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isUrl(String s) {
        return s != null && URL.matcher(s.trim()).matches();
    }

    /**
     * 还原服务器转义过的 HTML 字符
     */
    public static String htmlEscapeCharsToString(String s) {
        if (s == null) {
            return "";
        }
        // &amp; is replaced last, so text like "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }
}
