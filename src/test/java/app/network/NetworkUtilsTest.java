/*
 * Checks NetworkUtils.getWithParams against a real HTTP server on loopback. The server echoes the
 * raw query and one header back, so the body shows exactly what the client sent. A second test
 * shows that a failed connection comes back as a response that carries the exception instead of a
 * body.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void getWithParamsSendsQueryAndHeaders() throws Exception {
        // Port 0 lets the system choose a free port, and getAddress().getPort() later reads the
        // chosen one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Joins the raw, still-encoded query and the X-Token header with "|", so a single body
            // string checks both.
            String reply = exchange.getRequestURI().getRawQuery() + "|" + exchange.getRequestHeaders().getFirst("X-Token");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Token", "abc");
            HashMap<String, String> params = new HashMap<>();
            params.put("q", "a b");
            HttpResponse response = NetworkUtils.getWithParams(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/echo", headers, params);
            assertEquals(200, response.getCode());
            // The space in "a b" must reach the server as %20 rather than "+", and the header
            // value must arrive unchanged.
            assertEquals("q=a%20b|abc", response.getBody());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableHostGivesTheException() {
        // Port 1 on loopback is expected to refuse the connection. The call must not throw; it
        // reports the failure through response.exception and leaves the body null.
        HttpResponse response = NetworkUtils.getWithParams("http://127.0.0.1:1/none", null, null);
        assertNotNull(response.exception);
        assertNull(response.getBody());
    }
}
