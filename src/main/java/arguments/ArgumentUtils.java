/*
 * Reads single values from a Dart argument map without cast errors: a missing key, or a value of
 * the wrong type, gives null.
 */
package arguments;

import java.util.Map;

/**
 * Typed reads of the argument maps that Dart sends.
 */
public final class ArgumentUtils {
    public static String getString(Map<String, Object> args, String key) {
        Object value = args.get(key);
        // Any non-null value becomes its toString, so a number 5 reads as "5".
        return value == null ? null : value.toString();
    }

    public static Integer getInteger(Map<String, Object> args, String key) {
        Object value = args.get(key);
        // intValue truncates a Long beyond the int range: 4294967297 reads as 1.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    /** Dart sends small integers as Integer and large ones as Long: both are read. */
    public static Long getLong(Map<String, Object> args, String key) {
        Object value = args.get(key);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
