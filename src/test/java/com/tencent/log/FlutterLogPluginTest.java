/*
 * Drives the tencent_log channel through Dart against a loopback HttpServer that records each
 * request as "URI fileDate body". The first test inits with an endpoint and AES key and iv, logs
 * one entry, flushes, and finds it in the day file under the folder getLoganDir answers. It then
 * uploads that day with delete set and checks three things: the post reached /logan/upload, the
 * file is gone, and the same entry reached /structuredlog with the topic id. The second test
 * checks that init without AES keys answers false and leaves getLoganDir null.
 */
package com.tencent.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telrevex.cloud.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The log plugin (channel tencent_log): Logan's day file and its upload, the Tencent log client. */
@RunWith(RobolectricTestRunner.class)
public class FlutterLogPluginTest {
    private static final String LOG = "tencent_log";

    @Test
    public void logFlushWritesTheDayFileAndUploadPostsIt() throws Exception {
        // The handler runs on the server's threads while the test thread reads the list, so it
        // must be a thread-safe list.
        List<String> posts = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("fileDate") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Dart dart = new Dart();
            Map<String, Object> init = new HashMap<>();
            init.put("endpoint", url);
            init.put("secretId", "id");
            init.put("secretKey", "key");
            init.put("topicId", "topic");
            // Key and iv are both 16 characters, the size of an AES-128 key and of an AES block.
            init.put("aesKey", "0123456789012345");
            init.put("aesIv", "0123456789012345");
            assertEquals(true, dart.call(LOG, "init", init));
            dart.call(LOG, "log", Map.of("log", "取证开始", "type", 3));
            dart.call(LOG, "flush", null);
            // The day file is named by today's local midnight in epoch milliseconds, so the same
            // value is rebuilt here in the default time zone.
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            String date = String.valueOf(day.getTimeInMillis());
            File dayFile = new File((String) dart.call(LOG, "getLoganDir", null), date);
            assertTrue(new String(Files.readAllBytes(dayFile.toPath()), StandardCharsets.UTF_8).contains("\"c\":\"取证开始\""));

            Map<String, Object> upload = new HashMap<>();
            upload.put("date", date);
            upload.put("serverUrl", url + "/logan/upload");
            upload.put("appId", "app");
            upload.put("deviceId", "device");
            upload.put("delete", true);
            assertEquals(true, dart.call(LOG, "upload", upload));
            assertTrue(posts.stream().anyMatch(p -> p.startsWith("/logan/upload ") && p.contains("取证开始")));
            assertFalse(dayFile.exists());
            // The structured-log post may come after upload returns, so it is waited for rather
            // than asserted at once.
            Dart.waitFor(() -> posts.stream().anyMatch(p -> p.startsWith("/structuredlog?topic_id=topic") && p.contains("\"CONTENT\":\"取证开始\"")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void initWithoutAesKeysLeavesLoganOff() {
        Dart dart = new Dart();
        assertEquals(false, dart.call(LOG, "init", Map.of("endpoint", "http://127.0.0.1:9")));
        // A null directory shows that Logan was not set up once init failed.
        assertEquals(null, dart.call(LOG, "getLoganDir", null));
    }
}
