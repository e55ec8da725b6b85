/*
 * Stand-in for the app's backend server (not served anywhere): a small HTTP server on a loopback port,
 * with its state in memory. This file is the core: the JSON envelope {code, message, data}, session tokens
 * (header "token", or the parameter of an address a viewer opens), the state store, JSON helpers, and the
 * SMS / e-mail / captcha codes it issues, which it logs and keeps readable for tests, with the captchas'
 * pictures. Each area of the app adds its endpoints in its own Routes class, listed in AREAS. Start it alone
 * with main(port).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

public class Backend {
    /** The endpoints of each area of the app. */
    public interface Routes {
        void register(Backend backend);
    }

    /** One endpoint: answers the call's data, or throws Fail. */
    public interface Handler {
        Object handle(Call call);
    }

    /** Areas whose endpoints this server answers; each area adds its own Routes class here. */
    static final List<Supplier<Routes>> AREAS = List.of(AccountRoutes::new, MainRoutes::new, CaptureRoutes::new,
            UploadRoutes::new, EvidRoutes::new, ScreenRoutes::new,
            CenterRoutes::new, AccountCenterRoutes::new, RecordRoutes::new);

    public static final int OK = 0;
    public static final int NOT_LOGGED_IN = 401;
    public static final Gson GSON = new Gson();

    /** A refused call: the envelope carries the code, the message and, when given, data. */
    public static class Fail extends RuntimeException {
        public final int code;
        public final Object data;

        public Fail(int code, String message) {
            this(code, message, null);
        }

        public Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** One request: its form and query parameters, raw body and session. */
    public class Call {
        public final HttpExchange exchange;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }

        /** A parameter, "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** A parameter that must be given, else the call fails with the message. */
        public String required(String name, String message) {
            String value = param(name);
            if (value.isEmpty()) throw new Fail(1, message);
            return value;
        }

        /** The JSON body of the call. */
        public JsonObject json() {
            return GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        }

        /** The session token the call carries: its header, else its parameter (an address a viewer opens). */
        public String token() {
            String token = exchange.getRequestHeaders().getFirst("token");
            return token != null ? token : param("token");
        }

        /** The account of the session token the call carries, or null. */
        public JsonObject account() {
            String userId = sessions.get(token());
            return userId == null ? null : table("accounts").get(userId);
        }

        /** The account of the session; the call fails when there is none. */
        public JsonObject user() {
            JsonObject account = account();
            if (account == null) throw new Fail(NOT_LOGGED_IN, "登录已失效，请重新登录");
            return account;
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Class<?>, Routes> areas = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        for (Supplier<Routes> area : AREAS) {
            Routes routes = area.get();
            areas.put(routes.getClass(), routes);
            routes.register(this);
        }
    }

    /** Starts a server on the loopback port (0 = any free port). */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening on " + backend.url());
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The Routes object of an area, as this server runs it. */
    public <R extends Routes> R area(Class<R> type) {
        return type.cast(areas.get(type));
    }

    /** How many calls a path such as "user/login" received. */
    public synchronized int calls(String path) {
        return calls.getOrDefault("/" + path, 0);
    }

    /** Registers the endpoint at a path such as "user/login"; a path ending in "/" also answers the files in it. */
    public void on(String path, Handler handler) {
        handlers.put("/" + path, handler);
    }

    /** Serves a path prefix with a plain HTTP handler (no envelope), such as an object store's bucket. */
    public void onRaw(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    /** A table of the in-memory store: rows by id, in insertion order. */
    public synchronized Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    /** Opens a session for the account and answers its token. */
    public String openSession(JsonObject account) {
        String token = newId();
        sessions.put(token, account.get("userId").getAsString());
        return token;
    }

    public String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Sends a fresh numeric code to a phone or e-mail address and answers it. */
    public String sendCode(String channel, String target) {
        return send(channel, target, String.format("%06d", random.nextInt(1000000)));
    }

    /** Sends a text to a phone or e-mail address: it is logged, and kept as the target's last code. */
    public String send(String channel, String target, String text) {
        codes.put(target, text);
        System.out.println("[backend] " + channel + " to " + target + ": " + text);
        return text;
    }

    /** Checks and uses up the code sent to the target. */
    public void checkCode(String target, String code, String message) {
        if (code.isEmpty() || !code.equals(codes.get(target))) throw new Fail(3, message);
        codes.remove(target);
    }

    /** The last code or text sent to a phone or e-mail address, or the text of a captcha key; null if none. */
    public synchronized String lastCode(String target) {
        return codes.get(target);
    }

    /** Issues an image captcha: answers its key; its text is logged and kept like a sent code. */
    public String newCaptcha() {
        String key = newId();
        String text = Integer.toString(36 * 36 * 36 + random.nextInt(35 * 36 * 36 * 36), 36);
        codes.put(key, text);
        System.out.println("[backend] captcha " + key + ": " + text);
        return key;
    }

    /** The picture of an issued captcha's text, as PNG; a wrong or used-up key fails. */
    public byte[] captchaPicture(String key) {
        String text = key.matches("[0-9a-f]{32}") ? codes.get(key) : null; // only captcha keys, not phones
        if (text == null) throw new Fail(2, "图形码已失效");
        BufferedImage image = new BufferedImage(90, 38, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.setColor(Color.DARK_GRAY);
        g.drawString(text, (image.getWidth() - g.getFontMetrics().stringWidth(text)) / 2, 27);
        g.dispose();
        return png(image);
    }

    /** The picture as PNG bytes. */
    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Checks and uses up an image captcha; the text is not case-sensitive. */
    public void checkCaptcha(String key, String text) {
        String expected = codes.remove(key);
        if (expected == null || !expected.equalsIgnoreCase(text)) throw new Fail(2, "图形码错误");
    }

    /** The hex MD5 of a text, the encoding the app gives passwords and signed tokens. */
    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The hex MD5 of bytes. */
    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object of key/value pairs. */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    /** A string member of a JSON object, "" when absent or null. */
    public static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject envelope;
        String path = exchange.getRequestURI().getPath();
        Handler handler = handlers.getOrDefault(path, handlers.get(path.substring(0, path.lastIndexOf('/') + 1)));
        try {
            if (handler == null) throw new Fail(404, "接口不存在: " + exchange.getRequestURI().getPath());
            Call call = new Call(exchange);
            Object data;
            synchronized (this) {
                calls.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
                data = handler.handle(call);
            }
            if (data instanceof byte[]) { // a file, such as a picture, goes out as it is
                exchange.sendResponseHeaders(200, ((byte[]) data).length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write((byte[]) data);
                }
                return;
            }
            envelope = obj("code", OK, "message", "成功", "data", data == null ? new JsonObject() : data);
        } catch (Fail fail) {
            envelope = obj("code", fail.code, "message", fail.getMessage());
            if (fail.data != null) envelope.add("data", GSON.toJsonTree(fail.data));
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope = obj("code", 500, "message", "服务器错误: " + e);
        }
        byte[] bytes = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
