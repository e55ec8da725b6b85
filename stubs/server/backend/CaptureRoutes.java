/*
 * Stand-in backend, capture area: photo, phone-video and web evidence in the shared "evidence" table (rows
 * made as MainRoutes makes them; the lists are MainRoutes' "evid/list"): the counts of one type; starting
 * a recording (its time limit, and the stream key of the older recorder); registering a finished phone
 * video; deleting evidence by its list row's delete URL; and web captures, which this server really
 * performs: it fetches the page in the background (queued 11, capturing 9, then saved 2 with the page's
 * size and MD5, or failed 10, which MainRoutes' retry queues again). A function that the account's
 * authority lacks is refused with code 100 (the older recorder's start: 999).
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CaptureRoutes implements Backend.Routes {
    public static final int SAVED = 2, CAPTURING = 9, FAILED = 10, QUEUED = 11, SAVING = 7, STREAMED = 42;
    public static final int NOT_OPENED = 100, FUNCTION_CLOSED = 999;
    static final int MAX_RECORDING_SECONDS = 2 * 3600;

    private Backend backend;
    private Map<String, JsonObject> evidence;
    private final ExecutorService captures = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "web-capture");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        evidence = backend.table("evidence");
        backend.on("evid/statistics", this::statistics);
        backend.on("evid/query", this::own);
        backend.on("evid/delete", call -> evidence.remove(str(own(call), "evidId")));
        backend.on("video/startRecord", call -> {
            checkFunction(call.user(), 8011, NOT_OPENED);
            return obj("maxRecordingTime", MAX_RECORDING_SECONDS, "timestamp", System.currentTimeMillis());
        });
        backend.on("video/requestStart", this::requestVideoStart);
        backend.on("video/uploadOffline", this::uploadOfflineVideo);
        backend.on("web/submit", this::submitWeb);
    }

    /** Saved evidence of the caller of one type: all, with a certificate issued or not, expired. */
    private Object statistics(Backend.Call call) {
        String userId = str(call.user(), "userId");
        String type = call.required("evidType", "缺少证据类型");
        int total = 0, issued = 0, expired = 0;
        for (JsonObject row : evidence.values()) {
            if (!userId.equals(str(row, "userId")) || !type.equals(str(row, "evidType"))
                    || row.get("evidStatus").getAsInt() != SAVED) continue;
            total++;
            if ("2".equals(str(row, "applyNotaryStatus"))) issued++;
            if (row.get("storageRemain").getAsLong() < 0) expired++;
        }
        return obj("totalEvid", total, "alreadyNum", issued, "notYetNum", total - issued, "soonExpireNum", expired);
    }

    /** The caller's evidence of the call's evidId. */
    private JsonObject own(Backend.Call call) {
        JsonObject row = evidence.get(call.required("evidId", "缺少证据编号"));
        if (row == null || !str(row, "userId").equals(str(call.user(), "userId"))) throw new Backend.Fail(1, "证据不存在");
        return row;
    }

    private static void checkFunction(JsonObject user, int function, int code) {
        if (!("," + str(user, "authority") + ",").contains("," + function + ",")) {
            throw new Backend.Fail(code, code == FUNCTION_CLOSED ? "此功能已被关闭！" : "当前公证处未开通本服务！");
        }
    }

    private JsonObject newEvid(JsonObject user, String name, int type, int status) {
        return backend.area(MainRoutes.class).addEvid(user, name, type, status);
    }
    /**
     * The older recorder's start: a phone-video evidence is opened and its stream key is handed out
     * encrypted under a key derived from the time text, as the app derives it.
     */
    private Object requestVideoStart(Backend.Call call) {
        JsonObject user = call.user();
        checkFunction(user, 8011, FUNCTION_CLOSED);
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        String streamKey = backend.newId().substring(0, 16);
        JsonObject row = newEvid(user, "xjlx" + time, 6, STREAMED);
        row.addProperty("streamKey", streamKey);
        String key = Backend.md5(Backend.md5(time).substring(6, 26));
        return obj("fileId", str(row, "evidId"), "timeStr", time, "abcdefg", encrypt(streamKey, key));
    }

    /** AES-128/CBC under the MD5 of the key text, the random IV leading, as Base64 (the app's CryptUtils.Cipher). */
    static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finished phone video: the evidence is opened, saving until its file arrives and matches the MD5. */
    private Object uploadOfflineVideo(Backend.Call call) {
        JsonObject user = call.user();
        checkFunction(user, 8011, NOT_OPENED);
        String md5 = call.required("md5", "缺少文件MD5");
        if (!md5.matches("[0-9a-fA-F]{32}")) throw new Backend.Fail(1, "文件MD5格式不正确");
        long size = Long.parseLong(call.required("fileSize", "缺少文件大小"));
        long start = Long.parseLong(call.required("startTime", "缺少开始时间"));
        long finish = Long.parseLong(call.required("finishTime", "缺少结束时间"));
        if (size <= 0 || finish < start) throw new Backend.Fail(1, "录像文件信息不正确");
        JsonObject row = newEvid(user, call.required("evidName", "缺少证据名称"), 6, SAVING);
        row.addProperty("md5", md5);
        row.addProperty("fileSize", size);
        row.addProperty("startTime", start);
        row.addProperty("finishTime", finish);
        row.addProperty("lon", call.param("lon"));
        row.addProperty("lat", call.param("lat"));
        row.addProperty("address", call.param("address"));
        return obj("evidId", str(row, "evidId"));
    }

    private Object submitWeb(Backend.Call call) {
        JsonObject user = call.user();
        checkFunction(user, 8003, NOT_OPENED);
        String url = call.required("url", "请输入网址");
        try {
            URI uri = new URI(url.contains("://") ? url : "http://" + url);
            if (uri.getHost() == null || !uri.getScheme().matches("https?")) throw new IllegalArgumentException();
            url = uri.toString();
        } catch (Exception e) {
            throw new Backend.Fail(1, "网址格式不正确");
        }
        JsonObject row = newEvid(user, url, 89, QUEUED);
        row.addProperty("webUrl", url);
        capture(row);
        return row;
    }

    /** Fetches a queued page in the background; the evidence keeps its size and MD5, or why it failed. */
    void capture(JsonObject row) {
        captures.execute(() -> {
            synchronized (backend) {
                row.addProperty("evidStatus", CAPTURING);
            }
            int status;
            String reason = "";
            byte[] page = new byte[0];
            try {
                HttpURLConnection connection = (HttpURLConnection) new URI(str(row, "webUrl")).toURL().openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    page = in.readAllBytes();
                }
                status = connection.getResponseCode() / 100 == 2 ? SAVED : FAILED;
                if (status == FAILED) reason = "HTTP " + connection.getResponseCode();
            } catch (Exception e) {
                status = FAILED;
                reason = String.valueOf(e);
            }
            synchronized (backend) {
                row.addProperty("evidStatus", status);
                row.addProperty("failReason", reason);
                row.addProperty("fileSize", page.length);
                if (status == SAVED) {
                    row.addProperty("md5", md5(page));
                    MainRoutes.stored(row);
                }
            }
        });
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
