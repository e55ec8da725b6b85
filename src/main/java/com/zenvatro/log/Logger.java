/*
 * A thin wrapper over android.util.Log that builds one message from its arguments, with one method
 * per log level.
 */
package com.zenvatro.log;

import android.util.Log;

/** The app's log: each call joins its arguments with spaces under the tag "zenvatro". */
public class Logger {

    private static final String TAG = "zenvatro";

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            // A space goes only between arguments, never before the first.
            if (sb.length() > 0) sb.append(' ');
            // Throwables become full stack traces, and other values go through String.valueOf, so
            // null prints as "null". Example: debug("id", 5, null) logs "id 5 null".
            sb.append(a instanceof Throwable ? Log.getStackTraceString((Throwable) a) : String.valueOf(a));
        }
        return sb.toString();
    }

    public static void debug(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void info(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void warn(Object... args) {
        Log.w(TAG, join(args));
    }

    public static void error(Object... args) {
        Log.e(TAG, join(args));
    }

    public static void verbose(Object... args) {
        Log.v(TAG, join(args));
    }

    /**
     * Returns the same stack-trace text that join writes for a Throwable argument.
     */
    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
