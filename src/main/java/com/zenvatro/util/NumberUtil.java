/*
 * Lenient number parsing that trims the text and answers 0 instead of throwing.
 */
package com.zenvatro.util;

public class NumberUtil {

    /** The number in text; 0 for null or anything else. */
    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
