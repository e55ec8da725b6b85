// Stand-in for the Tencent Cloud log (CLS) client (not served by any registry): putLogs posts the log
// groups as JSON ({"logGroups":[{"time":…,"contents":{key:value}}]}) to <endpoint>/structuredlog?topic_id=…
// on its own thread, signed with an HMAC-SHA1 of the body under the secret key.
package producer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import model.LogContent;
import model.LogGroup;

public class TencentLogClient {
    private final TencentLogConfig config;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public TencentLogClient(TencentLogConfig config) {
        this.config = config;
    }

    public void putLogs(String topicId, List<LogGroup> logGroups, ResultCallback callback) throws Exception {
        JSONArray groups = new JSONArray();
        for (LogGroup group : logGroups) {
            JSONObject contents = new JSONObject();
            for (LogContent content : group.contents) {
                contents.put(content.key, content.value);
            }
            groups.put(new JSONObject().put("time", group.time).put("contents", contents));
        }
        // The body is JSON here, while the CLS structuredlog API takes a protobuf LogGroupList.
        byte[] body = new JSONObject().put("logGroups", groups).toString().getBytes("UTF-8");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(String.valueOf(config.secretKey).getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder signature = new StringBuilder();
        for (byte b : mac.doFinal(body)) {
            signature.append(String.format("%02x", b));
        }
        sender.execute(() -> {
            LogResult result;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(config.endpoint + "/structuredlog?topic_id="
                        + URLEncoder.encode(String.valueOf(topicId), "UTF-8")).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                // CLS signs the method, path, parameters and headers under its q-sign-algorithm
                // scheme, but this HMAC covers only the body, and the config's token is never
                // sent.
                conn.setRequestProperty("Authorization", "q-ak=" + config.secretId + "&q-signature=" + signature);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                result = new LogResult(conn.getResponseCode(), conn.getResponseMessage());
            } catch (Exception e) {
                result = new LogResult(-1, e.toString());
            }
            if (callback != null) {
                callback.onCompletion(result);
            }
        });
    }

    public void close() {
        sender.shutdown();
    }
}
