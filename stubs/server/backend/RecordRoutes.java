/*
 * Stand-in backend, recording area: live audio recordings, call recordings and live video pushes, kept as
 * evidence in the shared "evidence" table (rows made by MainRoutes.addEvid).
 * - A live recording starts with its key ("recordKeys": time, place); its submit opens the evidence under
 *   the key's id with the file's MD5 and the time since the key as its length, not saved (1) until its
 *   file is uploaded and saved (UploadRoutes' "evid/save"): till then the phone's copy is the evidence.
 * - A platform call (EvidRoutes' "calls") is "recording" until the phone network hangs it up, which only a
 *   test's call to hangUp does here: then it is "success" with a call recording evidence of the call's
 *   length, charged per started minute at the office's price (001), or "fail" when nobody answered.
 * - A live push gets a stream URL and a time limit from the balance at its quality's price per minute
 *   (016 standard, 018 high; unlimited up to two hours when the office bills afterwards); its end keeps the
 *   stream as live video evidence (14) and charges its minutes. The stand-in pusher sends no picture, so
 *   the evidence has the stream's time, place and price, and no video segments.
 * The function of live audio recording (authority 8004) must be open to the account, else code 100.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecordRoutes implements Backend.Routes {
    static final int NOT_SAVED = 1;

    private Backend backend;
    private Map<String, JsonObject> evidence;
    private Map<String, JsonObject> keys;
    private Map<String, JsonObject> calls;
    private Map<String, JsonObject> streams;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        evidence = backend.table("evidence");
        keys = backend.table("recordKeys");
        calls = backend.table("calls");
        streams = backend.table("streams");
        backend.on("record/secretKey", this::secretKey);
        backend.on("record/submit", this::submit);
        backend.on("call/records", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : evidence.values()) {
                if (str(row, "userId").equals(str(call.user(), "userId")) && "4".equals(str(row, "evidType"))) rows.add(row);
            }
            JsonArray list = new JsonArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                list.add(obj("phone", str(rows.get(i), "calledNumber"), "time", str(rows.get(i), "createTime")));
            }
            return obj("recordList", list);
        });
        backend.on("call/status", call -> {
            JsonObject session = own(call, calls, call.param("sessionId"), "通话不存在");
            return obj("status", str(session, "status"), "desc", str(session, "desc"));
        });
        backend.on("live/pushUrl", this::pushUrl);
        backend.on("live/end", this::endPush);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    private static String duration(long seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The row of the id in the table, the caller's own; else the call fails with the message. */
    private static JsonObject own(Backend.Call call, Map<String, JsonObject> table, String id, String message) {
        JsonObject row = table.get(id);
        if (row == null || !str(row, "userId").equals(str(call.user(), "userId"))) throw new Backend.Fail(1, message);
        return row;
    }

    /** Charges the started minutes (one at least) at the price, at most the balance; nothing when the office bills later. */
    private static void charge(JsonObject user, long seconds, int price) {
        if ("1".equals(str(user, "payType"))) return;
        EvidRoutes.charge(user, (int) Math.min(Math.max(1, (seconds + 59) / 60) * price, EvidRoutes.total(user)));
    }

    private Object secretKey(Backend.Call call) {
        JsonObject user = call.user();
        if (!("," + str(user, "authority") + ",").contains(",8004,")) throw new Backend.Fail(100, "当前公证处未开通本服务！");
        String id = backend.newId();
        JsonObject key = obj("fileId", id, "userId", str(user, "userId"), "time", System.currentTimeMillis(),
                "timeStr", now("yyyyMMddHHmmss"), "abcdefg", backend.newId().substring(0, 16),
                "lat", call.param("latitude"), "lon", call.param("longitude"), "accuracy", call.param("accuracy"),
                "address", call.param("address"));
        keys.put(id, key);
        JsonObject answer = key.deepCopy();
        answer.addProperty("positionTime", now("yyyy-MM-dd HH:mm:ss"));
        return answer;
    }

    private Object submit(Backend.Call call) {
        JsonObject user = call.user();
        JsonObject key = own(call, keys, call.param("evidId"), "录音不存在");
        String md5 = call.required("md5", "缺少文件MD5");
        if (!md5.matches("[0-9a-fA-F]{32}")) throw new Backend.Fail(1, "文件MD5格式不正确");
        String id = str(key, "fileId");
        if (evidence.containsKey(id)) throw new Backend.Fail(1, "该录音已提交");
        long start = key.get("time").getAsLong();
        JsonObject row = backend.area(MainRoutes.class).addEvid(user, id, call.required("evidName", "缺少证据名称"), 8,
                NOT_SAVED);
        row.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(start)));
        row.addProperty("startTime", start);
        row.addProperty("md5", md5);
        row.addProperty("duration", duration((System.currentTimeMillis() - start) / 1000));
        for (String field : new String[]{"lat", "lon", "address"}) row.add(field, key.get(field));
        return obj("evidId", id);
    }

    /**
     * The phone network ends a platform call after it lasted that many seconds: a call that was answered
     * becomes call recording evidence; one nobody answered (0 seconds) fails.
     */
    public synchronized void hangUp(String sessionId, int seconds) {
        JsonObject session = calls.get(sessionId);
        JsonObject user = backend.table("accounts").get(str(session, "userId"));
        if (seconds <= 0) {
            session.addProperty("status", "fail");
            session.addProperty("desc", "对方未接听");
            return;
        }
        charge(user, seconds, EvidRoutes.PRICES.get("001"));
        JsonObject row = backend.area(MainRoutes.class).addEvid(user, "thly" + now("yyyyMMddHHmmss"), 4, MainRoutes.SAVED);
        row.addProperty("calledNumber", str(session, "calledNumber"));
        row.addProperty("callPhone", str(session, "callPhone"));
        row.addProperty("duration", duration(seconds));
        backend.area(MainRoutes.class).openCert(user, row, str(session, "certFlag"));
        session.addProperty("status", "success");
        session.addProperty("evidId", str(row, "evidId"));
    }

    private Object pushUrl(Backend.Call call) {
        JsonObject user = call.user();
        String item = "2".equals(call.param("ratio")) ? "018" : "016";
        int price = EvidRoutes.PRICES.get(item);
        long allowed = "1".equals(str(user, "payType")) ? CaptureRoutes.MAX_RECORDING_SECONDS
                : Math.min(CaptureRoutes.MAX_RECORDING_SECONDS, EvidRoutes.total(user) / price * 60L);
        if (allowed <= 0) throw new Backend.Fail(EvidRoutes.NOT_ENOUGH, "余额不足，请先充值");
        String id = backend.newId();
        streams.put(id, obj("streamId", id, "userId", str(user, "userId"), "price", price, "start", System.currentTimeMillis(),
                "certFlag", call.param("certFlag"), "lat", call.param("latitude"), "lon", call.param("longitude"),
                "address", call.param("address")));
        return obj("streamId", id, "pushUrl", "rtmp" + backend.url().substring(4) + "live/" + id, "allowRecordTime", allowed);
    }

    private Object endPush(Backend.Call call) {
        JsonObject user = call.user();
        JsonObject stream = own(call, streams, call.param("streamId"), "直播不存在");
        if (stream.has("evidId")) throw new Backend.Fail(1, "直播已结束");
        long seconds = (System.currentTimeMillis() - stream.get("start").getAsLong()) / 1000;
        charge(user, seconds, stream.get("price").getAsInt());
        JsonObject row = backend.area(MainRoutes.class).addEvid(user, "zblx" + now("yyyyMMddHHmmss"), 14, MainRoutes.SAVED);
        row.addProperty("duration", duration(seconds));
        backend.area(MainRoutes.class).openCert(user, row, str(stream, "certFlag"));
        row.add("liveJsonArray", new JsonArray());
        for (String field : new String[]{"lat", "lon", "address"}) row.add(field, stream.get(field));
        stream.addProperty("evidId", str(row, "evidId"));
        return obj("evidId", str(row, "evidId"), "duration", str(row, "duration"));
    }
}
