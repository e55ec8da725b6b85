package common.util;

import android.content.Context;

import com.umeng.umcrash.UMCrash;
import com.zenvatro.log.Logger;
import com.zenvatro.util.NumberUtil;

public class FileUtil {

    public static int parseInt(String text) {
        return (int) NumberUtil.toDouble(text);
    }

    public static double parseDouble(String text) {
        return NumberUtil.toDouble(text);
    }

    /** The number in text, whole numbers without a fraction: "12.0" gives 12, "0.5" gives 0.5. */
    public static Number toNumber(String text) {
        double d = NumberUtil.toDouble(text);
        return d == (long) d ? (Number) (long) d : (Number) d;
    }

    /** Logs the message and sends it with the crash reports as a custom log. */
    public static void report(Context context, String msg) {
        Logger.warn("report", msg);
        UMCrash.generateCustomLog(msg, "report");
    }
}
