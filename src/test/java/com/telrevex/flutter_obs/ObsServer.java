package com.telrevex.flutter_obs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** A loopback OBS endpoint for tests: single puts and multipart uploads, objects kept in memory. */
public final class ObsServer implements AutoCloseable {
    /**
     * Keyed by path without the leading slash, e.g. "evidence/2024/evid.jpg".
     */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /**
     * Entries look like "PUT /evidence/2024/evid.jpg". Refused requests are included, because
     * logging happens before the refusal check.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Milliseconds each part upload waits before it is answered. */
    public volatile long partDelay;
    /** How many of the next requests are refused (403). */
    public final AtomicInteger refusals = new AtomicInteger();
    /**
     * Maps each open upload id to its parts by number. A TreeMap makes values() come out in
     * ascending part order when the parts are joined.
     */
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    /**
     * One counter serves both upload ids and request ids. For example, a first initiate gets "u1"
     * and its response header gets "req-2".
     */
    private final AtomicInteger ids = new AtomicInteger();
    private final HttpServer server;

    public ObsServer() throws IOException {
        // Port 0 lets the OS pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        // A cached pool means a part delayed by partDelay does not hold up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The upload params Dart sends for one file to this server, bucket "evidence". */
    public Map<String, Object> upload(String objectKey, java.io.File file) {
        Map<String, Object> evid = new java.util.HashMap<>();
        // The credentials are fixed strings; handle never checks them.
        evid.put("endpoint", endpoint());
        evid.put("accessKey", "ak");
        evid.put("accessSecret", "sk");
        evid.put("securityToken", "token");
        evid.put("bucketName", "evidence");
        evid.put("objectKey", objectKey);
        evid.put("filePath", file.getPath());
        return evid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String query = exchange.getRequestURI().getRawQuery();
        // For example, "/evidence/2024/evid.jpg" becomes "evidence/2024/evid.jpg".
        String key = exchange.getRequestURI().getPath().substring(1);
        requests.add(method + " " + exchange.getRequestURI());
        // The body is read in full before any reply, including a refusal.
        byte[] body = read(exchange.getRequestBody());
        String xml = "";
        // getAndUpdate returns the old count and lowers it without going below 0. With refusals at
        // 1, the first request sees 1 and is refused, and the next sees 0.
        if (refusals.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        } else if ("POST".equals(method) && "uploads".equals(query)) {
            String uploadId = "u" + ids.incrementAndGet();
            uploads.put(uploadId, new TreeMap<>());
            // The key must contain a slash, or split(...)[1] throws. "evidence/2024/evid.jpg"
            // gives Bucket evidence and Key 2024/evid.jpg.
            xml = "<InitiateMultipartUploadResult><Bucket>" + key.split("/")[0] + "</Bucket><Key>" + key.split("/", 2)[1]
                    + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>";
        } else if ("PUT".equals(method) && query != null && query.contains("partNumber=")) {
            sleep(partDelay);
            Map<String, String> q = params(query);
            // The uploadId must belong to an upload that is still open, or get returns null and
            // put throws. A resent part number replaces the earlier part.
            uploads.get(q.get("uploadId")).put(Integer.parseInt(q.get("partNumber")), body);
        } else if ("POST".equals(method) && query != null && query.startsWith("uploadId=")) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            // remove closes the upload, so a second complete with the same id fails.
            for (byte[] part : uploads.remove(params(query).get("uploadId")).values()) {
                whole.write(part);
            }
            objects.put(key, whole.toByteArray());
            xml = "<CompleteMultipartUploadResult><Location>/" + key + "</Location><Bucket>" + key.split("/")[0]
                    + "</Bucket><Key>" + key.split("/", 2)[1] + "</Key><ETag>\"e\"</ETag></CompleteMultipartUploadResult>";
        } else if ("PUT".equals(method)) {
            // Other methods such as GET or DELETE reach the reply below with an empty 200.
            objects.put(key, body);
        }
        exchange.getResponseHeaders().add("x-obs-request-id", "req-" + ids.incrementAndGet());
        exchange.getResponseHeaders().add("ETag", "\"e\"");
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        byte[] out = xml.getBytes("UTF-8");
        // An empty body is sent with length -1, meaning none; otherwise the exact length is sent.
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Values are not URL-decoded, a pair without "=" maps to "", and a repeated name keeps its
     * last value. For example, "partNumber=2&uploadId=u1" gives {partNumber=2, uploadId=u1}.
     */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[65536];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    private static void sleep(long ms) {
        try {
            // An interrupt just ends the wait early, and the request is still answered.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
