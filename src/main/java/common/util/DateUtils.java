/*
 * Turns millisecond times and second counts into text and back, using fixed patterns under the
 * Chinese locale so output does not follow the device language. It also holds two small text
 * checks. Every method is static and stateless, and each parse returns 0 instead of throwing when
 * the text does not fit.
 */
package common.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates and durations as text, and a few text checks that live here. */
public class DateUtils {

    public static String format(String pattern, long ms) {
        // A new SimpleDateFormat is made on every call because the class is not thread-safe.
        // Sharing one instance across threads would garble results.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /** A moment as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    public static String formatNow(String pattern) {
        return format(pattern, System.currentTimeMillis());
    }

    /** Seconds as "HH:mm:ss"; 0 gives "00:00:00". */
    public static String formatDuration(int seconds) {
        // For example, 3725 seconds gives 3725/3600 = 1, 3725/60 % 60 = 62 % 60 = 2 and 3725 % 60
        // = 5, so the result is "01:02:05". Hours are not capped, so 100 hours or more print three
        // digits.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The started minutes of an "HH:mm:ss" duration: "00:01:30" gives 2, "00:02:00" gives 2; 0 for none. */
    public static int parseMinutes(String timeStr) {
        // The text must be at least five characters in "HH:mm" form. Anything shorter or
        // non-numeric in those places throws instead of returning 0.
        if (TextUtils.isEmpty(timeStr)) return 0;
        int hours = Integer.parseInt(timeStr.substring(0, 2));
        int minutes = Integer.parseInt(timeStr.substring(3, 5));
        int total = hours * 60 + minutes;
        // Only the last two characters are checked, so any seconds other than "00" add one started
        // minute. For example, "01:00:30" gives 60 + 1 = 61.
        return timeStr.endsWith("00") ? total : total + 1;
    }

    /** Milliseconds of text in that pattern; 0 when it does not parse. */
    public static long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            // NullPointerException is caught so that null text, which parseDateTime passes
            // through, also yields 0.
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss", or with '_' between date and time as the records keep it. */
    public static long parseDateTime(String text) {
        return parse("yyyy-MM-dd HH:mm:ss", text == null ? null : text.replace('_', ' '));
    }

    /** A server time in seconds or milliseconds, as milliseconds. */
    public static long toTimestamp(long time) {
        // Values between 1 and 100,000,000,000 are taken as seconds, so 1,500 becomes 1,500,000.
        // Larger values, as well as 0 and negatives, are returned unchanged.
        return time > 0 && time < 100000000000L ? time * 1000 : time;
    }

    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }

    public static boolean textEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
