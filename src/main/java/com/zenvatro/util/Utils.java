/*
 * Number parsing built on NumberUtil's lenient double, plus date formatting handed to DateUtils.
 */
package com.zenvatro.util;

import common.util.DateUtils;

public class Utils {

    /** 0 for null or text that is not a number; "12.7" gives 12. */
    public static long parseLong(String text) {
        // The cast truncates toward zero, so "-12.7" gives -12, and NaN gives 0.
        return (long) NumberUtil.toDouble(text);
    }

    public static int parseInt(String text) {
        // Values beyond the int range clamp, so "1e10" gives Integer.MAX_VALUE.
        return (int) NumberUtil.toDouble(text);
    }

    public static double parseDouble(String text) {
        return NumberUtil.toDouble(text);
    }

    public static String formatDate(String pattern, long ms) {
        return DateUtils.format(pattern, ms);
    }
}
