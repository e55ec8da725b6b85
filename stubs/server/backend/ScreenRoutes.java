/*
 * Stand-in backend, screen-recording area: a recording opens a type-15 evidence (with the time limit and
 * the server's clock, which the phone's environment check compares with its own); the check's result, a
 * pass with the report's digest or a failure with its reason, is kept on the evidence; the end of the
 * recording stores the video's and each screenshot's name, size, times and MD5 (the files the evidence
 * then uploads: UploadRoutes marks them uploaded, and saves the evidence when the video's MD5 arrived);
 * the preview mark; deleting a screenshot of an evidence not yet saved. Rows are MainRoutes' "evidence".
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ScreenRoutes implements Backend.Routes {
    static final int MAX_RECORDING_SECONDS = 2 * 3600;
    static final int NOT_SAVED = 1;

    /** How far the server's clock runs ahead of this machine's, in ms (a test's phone whose clock is off). */
    public long clockOffset;
    private Backend backend;
    private Map<String, JsonObject> evidence;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        evidence = backend.table("evidence");
        backend.on("screen/start", call -> {
            JsonObject params = call.json();
            String name = "录屏取证" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            JsonObject row = backend.area(MainRoutes.class).addEvid(call.user(), name, 15, NOT_SAVED);
            row.addProperty("lon", str(params, "longitude"));
            row.addProperty("lat", str(params, "latitude"));
            row.addProperty("address", str(params, "address"));
            return obj("evidId", str(row, "evidId"), "evidName", name, "maxRecordingTime", MAX_RECORDING_SECONDS,
                    "timestamp", row.get("startTime").getAsLong() + clockOffset);
        });
        backend.on("screen/checkResult", call -> {
            JsonObject params = call.json();
            JsonObject row = own(call, str(params, "evidId"));
            row.addProperty("checkResult", "0");
            row.addProperty("failedReason", str(params, "failedReason"));
            return null;
        });
        backend.on("screen/checkPass", call -> {
            JsonObject params = call.json();
            JsonObject row = own(call, str(params, "evidId"));
            JsonObject inspection = params.getAsJsonObject("inspection");
            if (inspection == null || !str(inspection, "fileMd5").matches("[0-9a-fA-F]{32}")) {
                throw new Backend.Fail(1, "检查报告不完整");
            }
            row.addProperty("checkResult", "1");
            row.add("inspection", inspection);
            return null;
        });
        backend.on("screen/end", this::end);
        backend.on("screen/preview", call -> {
            JsonObject params = call.json();
            JsonObject row = own(call, str(params, "evidId"));
            row.addProperty("preview", "1");
            row.addProperty("previewDuration", str(params, "duration"));
            return null;
        });
        backend.on("screen/deleteShot", call -> {
            JsonObject row = own(call, call.param("evidId"));
            if (row.get("evidStatus").getAsInt() == MainRoutes.SAVED) throw new Backend.Fail(1, "已存证的证据不能删除截图");
            JsonArray files = row.has("screenshots") ? row.getAsJsonArray("screenshots") : new JsonArray();
            for (JsonElement file : files) {
                JsonObject shot = file.getAsJsonObject();
                if (str(shot, "id").equals(call.param("shotId")) && str(shot, "fileName").endsWith(".jpg")) {
                    files.remove(file);
                    return null;
                }
            }
            throw new Backend.Fail(1, "截图不存在");
        });
    }

    private JsonObject own(Backend.Call call, String evidId) {
        JsonObject row = evidence.get(evidId);
        if (row == null || !str(row, "userId").equals(str(call.user(), "userId"))) throw new Backend.Fail(1, "证据不存在");
        return row;
    }

    /** The recording's video and screenshots, each a file of the evidence (the video first), to be uploaded. */
    private Object end(Backend.Call call) {
        JsonObject params = call.json();
        JsonObject row = own(call, str(params, "evidId"));
        JsonObject recording = params.getAsJsonObject("recording");
        if (recording == null || str(recording, "fileName").isEmpty() || !str(recording, "fileMd5").matches("[0-9a-fA-F]{32}")
                || recording.get("fileSize").getAsLong() <= 0) {
            throw new Backend.Fail(1, "参数不完整");
        }
        long start = recording.get("startTime").getAsLong(), finish = recording.get("finishTime").getAsLong();
        JsonArray files = new JsonArray();
        files.add(file(1, str(recording, "fileName"), recording.get("fileSize").getAsLong(), start, finish, str(recording, "fileMd5")));
        if (params.has("screenshots") && params.get("screenshots").isJsonArray()) {
            for (JsonElement element : params.getAsJsonArray("screenshots")) {
                JsonObject shot = element.getAsJsonObject();
                long time = shot.get("time").getAsLong();
                files.add(file(files.size() + 1, str(shot, "fileName"), shot.get("fileSize").getAsLong(), time, time, str(shot, "fileMd5")));
            }
        }
        row.add("screenshots", files);
        row.addProperty("md5", str(recording, "fileMd5"));
        row.addProperty("fileSize", recording.get("fileSize").getAsLong());
        row.addProperty("startTime", start);
        row.addProperty("finishTime", finish);
        row.addProperty("duration", String.valueOf((finish - start) / 1000));
        row.add("micStatus", recording.get("micStatus"));
        return null;
    }

    private static JsonObject file(int id, String name, long size, long start, long finish, String md5) {
        return obj("id", id, "fileName", name, "fileSize", size, "startTime", start, "finishTime", finish, "md5", md5,
                "uploadStatus", "waitUpload");
    }
}
