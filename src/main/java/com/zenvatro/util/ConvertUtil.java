/*
 * Thin forwards: toInt truncates through Utils.parseInt, and parseDate hands its arguments to
 * DateUtils in swapped order.
 */
package com.zenvatro.util;

import common.util.DateUtils;

public class ConvertUtil {

    public static int toInt(String text) {
        return Utils.parseInt(text);
    }

    /** Milliseconds of text in that pattern; 0 when it does not parse. */
    public static long parseDate(String text, String pattern) {
        return DateUtils.parse(pattern, text);
    }
}
