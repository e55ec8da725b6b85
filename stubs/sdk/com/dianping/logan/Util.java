// Stand-in for Logan's Util (com.dianping.logan, not served by any registry).
package com.dianping.logan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
    public static String getDateStr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** The start (local midnight) of the day of a "yyyy-MM-dd" date, in milliseconds. */
    static long dayStart(String date) throws java.text.ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
    }
}
