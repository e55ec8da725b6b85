package pathprovider;

import android.util.Log;

import app.navigator.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reading of media metadata for the path_provider channel.
 */
public final class MediaUtils {
    public static boolean isVideoExtension(String ext) {
        return Arrays.asList("mp4", "3gp", "mkv", "mov", "avi", "webm", "flv", "rmvb", "ts", "m4v")
                .contains(ext.toLowerCase(Locale.US));
    }

    /** [latitude, longitude] of an ISO 6709 location such as "+30.2500+120.1500/"; [0, 0] without one. */
    public static double[] parseLocation(String iso6709) {
        Matcher m = Pattern.compile("([+-]\\d+(?:\\.\\d+)?)([+-]\\d+(?:\\.\\d+)?)").matcher(iso6709 == null ? "" : iso6709);
        return m.find() ? new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))} : new double[]{0, 0};
    }

    /** A video's date ("20240102T101112.000Z", in UTC) as local "yyyy-MM-dd HH:mm:ss"; null if unreadable. */
    public static Object formatDate(String videoDate) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = in.parse(videoDate);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static void logError(String message, Throwable error) {
        FileUtils.log(message + (error == null ? "" : " " + Log.getStackTraceString(error)));
    }
}
