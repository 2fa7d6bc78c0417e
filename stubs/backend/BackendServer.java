// Stand-in for the app's own HTTP backend (no such server can be had): a small working server on this machine's loopback,
// built on the JDK's com.sun.net.httpserver. It checks each request's sign the way the app computes it, keeps its state in
// memory (seeded from stubs/backend/seed.json) and answers {"data":{"code","msg","info"}} in the shapes the app's models parse.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    /** One service: reads the request's parameters, answers the reply's "data" object. */
    public interface Service {
        JsonObject handle(Map<String, String> params) throws Exception;
    }

    /** A refusal that the app shows: answered as {"data":{"code":code,"msg":msg}}. */
    public static class Refusal extends Exception {
        final String code;

        public Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final Gson GSON = new Gson();
    private static final Path SEED = Paths.get(System.getProperty("ddkz.seed", "stubs/backend/seed.json"));

    private final HttpServer server;
    private final Map<String, Service> services = new HashMap<>();
    /** The state: the seed file's objects, changed by the requests. */
    public JsonObject db;
    /** The seed file's text: its image paths get placeholder art. */
    private String seedText;
    /** The pictures that uploads sent, decoded, by the path they are served under ("img/head_1001_3.jpg"). */
    private final Map<String, byte[]> pictures = new HashMap<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/img/", this::image);
        server.setExecutor(Executors.newFixedThreadPool(4));
        reset();
        LoginServices.register(this);
        UpdateServices.register(this);
        GasServices.register(this);
        OrderServices.register(this);
        CollectServices.register(this);
        RentalOwnerServices.register(this);
        RentalServices.register(this);
        UserCentreServices.register(this);
    }

    /** Starts a server on a free loopback port and points the app at it (system property ddkz.server). */
    public static BackendServer startForApp() throws IOException {
        BackendServer s = new BackendServer(0);
        s.start();
        System.setProperty("ddkz.server", s.baseUrl());
        return s;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Back to the seed data. */
    public synchronized void reset() throws IOException {
        seedText = Files.readString(SEED, StandardCharsets.UTF_8);
        db = JsonParser.parseString(seedText).getAsJsonObject();
        pictures.clear();
    }

    /** Keeps an uploaded picture under a new path, img/name_n.jpg; answers that path. */
    public synchronized String keep(String name, byte[] picture) {
        int n = db.get("nextPictureId").getAsInt();
        db.addProperty("nextPictureId", n + 1);
        String path = "img/" + name + "_" + n + ".jpg";
        pictures.put(path, picture);
        return path;
    }

    public void register(String name, Service service) {
        services.put(name, service);
    }

    /** Serves the paths under this prefix (pages, files) with the handler. */
    public void serve(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    /** The merchant key that signs WeChat pay requests: it stays on this server (a setting), never in the app. */
    private static final String WX_MCH_KEY = System.getProperty("ddkz.wxMchKey", "5f4dcc3b5aa765d61d8327deb882cf99");

    /** Adds a WeChat app-pay request's timestamp and the server's sign over its fields (appid .. timestamp, then key). */
    public static JsonObject wxPay(JsonObject info) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        info.addProperty("timestamp", timestamp);
        info.addProperty("sign", MD5.md5("appid=" + info.get("appid").getAsString() + "&noncestr=" + info.get("nonce_str").getAsString()
                + "&package=Sign=WXPay&partnerid=" + info.get("mch_id").getAsString() + "&prepayid=" + info.get("prepay_id").getAsString()
                + "&timestamp=" + timestamp + "&key=" + WX_MCH_KEY));
        return info;
    }

    /** The sign the app computes: md5(key + the values of all parameters but sign, in ascending key order). */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder(HttpBase.URL_KEY);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getValue());
            }
        }
        return MD5.md5(sb.toString());
    }

    private void api(HttpExchange exchange) throws IOException {
        JsonObject data;
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            Service service = services.get(params.get("service"));
            if (service == null) {
                data = error("404", "未知的服务: " + params.get("service"));
            } else if (!sign(params).equals(params.get("sign"))) {
                data = error("-1", "签名错误");
            } else {
                synchronized (this) {
                    data = service.handle(params);
                }
            }
        } catch (Refusal r) {
            data = error(r.code, r.getMessage());
        } catch (Exception e) {
            data = error("500", "服务器错误: " + e);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A kept picture as it was sent; for the seed's own image paths, placeholder art: one solid square, red for "_on",
     *  grey for "_off", else blue. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        byte[] kept;
        boolean seeded;
        synchronized (this) {
            kept = pictures.get(name.substring(1));
            seeded = seedText.contains("\"" + name.substring(1) + "\"");
        }
        if (kept != null) {
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(kept));
            send(exchange, 200, type == null ? "application/octet-stream" : type, kept);
            return;
        }
        if (!seeded) {
            send(exchange, 404, "image/png", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(name.contains("_on") ? new Color(0xFF514E) : name.contains("_off") ? new Color(0x8A8A8A) : new Color(0x3A7BD5));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** Answers the body (none when empty) with this status and content type. */
    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    public static JsonObject ok(String msg, JsonElement info) {
        JsonObject data = new JsonObject();
        data.addProperty("code", "0");
        data.addProperty("msg", msg);
        if (info != null) {
            data.add("info", info);
        }
        return data;
    }

    public static JsonObject error(String code, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("msg", msg);
        return data;
    }

    public static String need(Map<String, String> params, String name) throws Refusal {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal("1", "缺少参数: " + name);
        }
        return value;
    }

    /** Runs the server alone: java backend.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.start();
        System.out.println("backend stand-in at " + s.baseUrl());
    }
}
