/*
 * Stand-in backend, upload area: temporary object-storage credentials for the files of an evidence;
 * an OBS-style object store on the same loopback port (path-style put object, multipart upload, get
 * object, abort), which takes only requests signed with an issued, unexpired key and token for that
 * object and keeps the bytes in the "objects" table (base64); the report of an uploaded file; and the
 * save of an uploaded evidence, which checks the stored bytes against the evidence's MD5 and charges the
 * fee of the pay gate, with the storage certificate when it was ticked.
 */
package backend;

import static backend.Backend.md5;
import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves an object store and the evidence upload calls over the backend's shared tables. obsInfo
 * issues a credential keyed by its access key. serveObject checks each object request against that
 * credential through authorize and writes bytes through store. reportFile and save later read
 * those objects by the userId/evidId/fileName key. Object requests run under the backend's lock,
 * and multipart parts wait in uploads until a completion joins them.
 */
public class UploadRoutes implements Backend.Routes {
    public static final String BUCKET = "evidence";
    static final long CREDENTIAL_MILLIS = 3600_000L;
    private static final Pattern ACCESS_KEY = Pattern.compile("^\\S+ ([^:]+):");
    private static final Pattern PART = Pattern.compile("<PartNumber>(\\d+)</PartNumber>");

    private Backend backend;
    private Map<String, JsonObject> credentials;
    private Map<String, JsonObject> objects;
    private Map<String, JsonObject> evidence;
    /** Parts of the unfinished multipart uploads, by upload id and part number. */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();

    /** A refused object request: the status and the error code of the XML answer. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        credentials = backend.table("obsCredentials");
        objects = backend.table("objects");
        evidence = backend.table("evidence");
        backend.onRaw("/" + BUCKET + "/", this::serveObject);
        backend.on("evid/obsInfo", this::obsInfo);
        backend.on("evid/uploadFile", this::reportFile);
        backend.on("evid/save", this::save);
    }

    /** The stored bytes of an object, or null. */
    public static byte[] bytes(JsonObject object) {
        return object == null ? null : Base64.getDecoder().decode(str(object, "data"));
    }

    private Object obsInfo(Backend.Call call) {
        JsonObject user = call.user();
        String evidId = call.required("evidId", "缺少证据编号");
        String fileName = call.required("fileName", "缺少文件名");
        String accessKey = backend.newId();
        JsonObject credential = obj("id", accessKey, "evidId", evidId, "accessKey", accessKey,
                "accessSecret", backend.newId(), "securityToken", backend.newId(),
                "expireAt", System.currentTimeMillis() + CREDENTIAL_MILLIS,
                "endpoint", backend.url().substring(0, backend.url().length() - 1), "bucketName", BUCKET,
                "objectName", str(user, "userId") + "/" + evidId + "/" + fileName);
        credentials.put(accessKey, credential);
        return credential;
    }

    /** An uploaded file is complete when its object holds all its bytes; the evidence notes it. */
    private Object reportFile(Backend.Call call) {
        String evidId = call.required("evidId", "缺少证据编号");
        String fileName = call.required("fileName", "缺少文件名");
        JsonObject object = objects.get(str(call.user(), "userId") + "/" + evidId + "/" + fileName);
        if (object == null || object.get("size").getAsLong() != Long.parseLong(call.param("fileSize"))) {
            throw new Backend.Fail(1, "文件未上传完整: " + fileName);
        }
        JsonObject evid = evidence.get(evidId);
        if (evid != null && evid.has("screenshots")) {
            for (JsonElement shot : evid.getAsJsonArray("screenshots")) {
                if (fileName.equals(str(shot.getAsJsonObject(), "fileName"))) {
                    shot.getAsJsonObject().addProperty("uploadStatus", "success");
                }
            }
        }
        return null;
    }

    /**
     * Saves an evidence whose files are uploaded: one stored object must have the evidence's MD5
     * (a web evidence has no file). A local evidence gets the server's id, and its objects move under it.
     */
    private Object save(Backend.Call call) {
        JsonObject user = call.user();
        JsonObject evid = call.json();
        String evidId = str(evid, "evidId");
        int type = evid.get("evidType").getAsInt();
        String prefix = str(user, "userId") + "/" + evidId + "/";
        if (type != 1 && type != 89) {
            String md5 = str(evid, "md5");
            boolean uploaded = false, matches = false;
            for (Map.Entry<String, JsonObject> object : objects.entrySet()) {
                if (!object.getKey().startsWith(prefix)) continue;
                uploaded = true;
                matches |= md5.equalsIgnoreCase(str(object.getValue(), "md5"));
            }
            if (!uploaded) throw new Backend.Fail(1, "证据文件未上传");
            if (!matches) throw new Backend.Fail(1, "证据文件校验失败");
        }
        JsonObject saved = evidence.get(evidId);
        if (saved != null && saved.get("evidStatus").getAsInt() == MainRoutes.SAVED) return saved;
        // The fee the pay gate showed is taken once the evidence is saved; a post-paid account pays later.
        if (!"1".equals(str(user, "payType"))) EvidRoutes.charge(user, EvidRoutes.saveFee(evid));
        if (saved == null) {
            saved = backend.area(MainRoutes.class).addEvid(user, str(evid, "fileName"), type, MainRoutes.SAVED);
            for (Map.Entry<String, JsonElement> field : evid.entrySet()) {
                // The capture's own start time stands over the server's.
                boolean start = field.getKey().equals("startTime") && field.getValue().getAsLong() > 0;
                if (!saved.has(field.getKey()) || start) saved.add(field.getKey(), field.getValue());
            }
            for (String key : new ArrayList<>(objects.keySet())) {
                if (key.startsWith(prefix)) store(str(user, "userId") + "/" + str(saved, "evidId") + "/"
                        + key.substring(prefix.length()), bytes(objects.remove(key)));
            }
        }
        MainRoutes.stored(saved);
        // The storage certificate ticked at the pay gate is charged after the fee, as the gate's total has it.
        backend.area(MainRoutes.class).openCert(user, saved, str(evid, "openCert"));
        return saved;
    }

    private void serveObject(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(BUCKET.length() + 2), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        int status = 200;
        String xml = null;
        byte[] out = null;
        try {
            synchronized (backend) {
                authorize(exchange, key);
                String uploadId = query.get("uploadId");
                String method = exchange.getRequestMethod();
                if (method.equals("GET")) {
                    // Range headers are ignored and the whole object is always sent, unlike OBS,
                    // which answers a ranged GET with only the requested bytes.
                    out = bytes(objects.get(key));
                    if (out == null) throw new Refusal(404, "NoSuchKey");
                } else if (method.equals("DELETE")) {
                    // A DELETE always answers 204 and only drops the multipart upload named by
                    // uploadId. Without an upload id the stored object stays, unlike OBS, where a
                    // DELETE of a key removes the object.
                    uploads.remove(uploadId);
                    status = 204;
                } else if (method.equals("POST") && query.containsKey("uploads")) {
                    uploadId = backend.newId();
                    uploads.put(uploadId, new TreeMap<>());
                    xml = "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key
                            + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>";
                } else if (method.equals("POST")) {
                    xml = "<CompleteMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key
                            + "</Key><ETag>\"" + complete(key, parts(uploadId), new String(body, StandardCharsets.UTF_8))
                            + "\"</ETag></CompleteMultipartUploadResult>";
                } else if (uploadId != null) {
                    parts(uploadId).put(Integer.parseInt(query.get("partNumber")), body);
                    exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                } else {
                    exchange.getResponseHeaders().set("ETag", "\"" + store(key, body) + "\"");
                }
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            xml = "<Error><Code>" + refusal.getMessage() + "</Code><Message>" + refusal.getMessage() + "</Message></Error>";
        }
        if (xml != null) {
            out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
        }
        exchange.getResponseHeaders().set("x-obs-request-id", backend.newId());
        exchange.sendResponseHeaders(status, out == null ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            if (out != null) stream.write(out);
        }
    }

    /** The request must carry an issued key with its token, unexpired, for this very object. */
    private void authorize(HttpExchange exchange, String key) {
        // Only the access key named in the Authorization header is looked up. The signature after
        // the colon is never checked against the issued secret, unlike OBS, which refuses a
        // request whose signature does not match.
        Matcher accessKey = ACCESS_KEY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        JsonObject credential = accessKey.find() ? credentials.get(accessKey.group(1)) : null;
        String token = exchange.getRequestHeaders().getFirst("x-amz-security-token");
        if (token == null) token = exchange.getRequestHeaders().getFirst("x-obs-security-token");
        if (credential == null || !str(credential, "securityToken").equals(token)
                || credential.get("expireAt").getAsLong() < System.currentTimeMillis()
                || !str(credential, "objectName").equals(key)) {
            throw new Refusal(403, "AccessDenied");
        }
    }

    private TreeMap<Integer, byte[]> parts(String uploadId) {
        TreeMap<Integer, byte[]> parts = uploads.get(uploadId);
        if (parts == null) throw new Refusal(404, "NoSuchUpload");
        return parts;
    }

    /** Joins the parts that the completion lists, in their order, into the object. */
    private String complete(String key, TreeMap<Integer, byte[]> parts, String listing) {
        java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
        Matcher part = PART.matcher(listing);
        while (part.find()) {
            byte[] bytes = parts.get(Integer.parseInt(part.group(1)));
            if (bytes == null) throw new Refusal(400, "InvalidPart");
            joined.writeBytes(bytes);
        }
        uploads.values().remove(parts);
        return store(key, joined.toByteArray());
    }

    /** Keeps an object as an upload does; answers its MD5. Tests may seed objects with it too. */
    public String store(String key, byte[] bytes) {
        String md5 = md5(bytes);
        objects.put(key, obj("key", key, "size", bytes.length, "md5", md5, "data", Base64.getEncoder().encodeToString(bytes)));
        return md5;
    }
}
