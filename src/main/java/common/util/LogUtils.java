package common.util;

import com.zenvatro.log.Logger;

public class LogUtils {

    public static void record(String text) {
        Logger.info(text);
    }

    public static void error(String text) {
        Logger.error(text);
    }
}
