// Stand-in for the Logan log SDK (com.dianping.logan, not served by any registry). Entries are kept
// in memory until f() appends them, one JSON line each ({"c":text,"f":type,"l":time,"n":thread}), to
// the day's file <path>/<start of the day in ms>; a full file (maxFile) takes no more entries, and
// files older than `day` days are removed at init. s() posts a day's file to a URL. The stand-in
// neither compresses nor encrypts the lines.
package com.dianping.logan;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Logan {
    private static LoganConfig config;
    /**
     * Unflushed entries live only in this list and are lost if the process dies before f(), while
     * Logan keeps them in an mmap cache under cachePath.
     */
    private static final List<String> buffer = new ArrayList<>();

    public static synchronized void init(LoganConfig loganConfig) {
        config = loganConfig;
        File[] files = new File(config.path).listFiles();
        long oldest = today() - config.day * 24 * 3600 * 1000L;
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().matches("\\d+") && Long.parseLong(file.getName()) < oldest) {
                file.delete();
            }
        }
    }

    public static synchronized void w(String log, int type) {
        if (config == null) {
            return;
        }
        try {
            buffer.add(new JSONObject().put("c", log).put("f", type).put("l", System.currentTimeMillis())
                    .put("n", Thread.currentThread().getName()).toString());
        } catch (Exception ignored) {
        }
    }

    public static synchronized void f() {
        if (config == null || buffer.isEmpty()) {
            return;
        }
        // This stub writes on the calling thread and returns after the write, while Logan hands
        // each flush to its own worker thread.
        File file = new File(config.path, String.valueOf(today()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            for (String line : buffer) {
                if (file.length() >= config.maxFile) {
                    break;
                }
                out.write((line + "\n").getBytes("UTF-8"));
                out.flush();
            }
        } catch (Exception ignored) {
        }
        buffer.clear();
    }

    /** Posts the file of a day ("yyyy-MM-dd") to url on a background thread; code -1 if it cannot. */
    public static void s(String url, String date, String appId, String unionId, String deviceId,
                         String buildVersion, String appVersion, SendLogCallback callback) {
        new Thread(() -> {
            int code = -1;
            byte[] body = null;
            try {
                byte[] data = Files.readAllBytes(new File(config.path, String.valueOf(Util.dayStart(date))).toPath());
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "binary/octet-stream");
                conn.setRequestProperty("fileDate", date);
                conn.setRequestProperty("appId", appId);
                conn.setRequestProperty("unionId", unionId);
                conn.setRequestProperty("deviceId", deviceId);
                conn.setRequestProperty("buildVersion", buildVersion);
                conn.setRequestProperty("appVersion", appVersion);
                conn.setRequestProperty("platform", "1");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
                code = conn.getResponseCode();
                try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                        bytes.write(chunk, 0, n);
                    }
                    body = bytes.toByteArray();
                }
            } catch (Exception ignored) {
            }
            if (callback != null) {
                callback.onLogSendCompleted(code, body);
            }
        }, "logan-send").start();
    }

    private static long today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
