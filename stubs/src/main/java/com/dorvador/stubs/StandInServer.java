// Stand-in for the SDK's remote-config, analytics and ad servers (not the real servers): a small local HTTP server
// that serves encoded config files and records posted sdklog events, for tests and manual runs. It also serves a
// content video at .../video.mp4: the bytes of CONTENT_VIDEO, a placeholder that no player can decode, and stands in
// for Liftoff's OpenRTB bid endpoint (POST /): a bid made from the request, or 204 (no bid).
package com.dorvador.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;

public class StandInServer {
    private final String key;
    public volatile Path mainConfig, targetingConfig, amzppConfig, eventsFile;
    public volatile int mainConfigStatus = 200;
    public volatile int sdklogStatus = 200;
    public final AtomicInteger mainConfigRequests = new AtomicInteger();
    public final AtomicInteger legacyRequests = new AtomicInteger();
    public final AtomicInteger targetingRequests = new AtomicInteger();
    public final AtomicInteger amzppRequests = new AtomicInteger();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;

    static {
        // Answers go out without Nagle's delay (about 40 ms each): the SDK posts its events one at a time.
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    public StandInServer(String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("key is required");
        this.key = key;
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    public String origin() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The query strings of the own ad server's ad requests. */
    public final List<String> adRequests = java.util.Collections.synchronizedList(new ArrayList<>());

    /** The body served at .../video.mp4. */
    public static final String CONTENT_VIDEO = "stand-in content video";

    /** The query strings of the tracker URLs that were called. */
    public final List<String> trackers = java.util.Collections.synchronizedList(new ArrayList<>());

    /** The bodies of the OpenRTB bid requests (Liftoff's endpoint, POST /). */
    public final List<String> bidRequests = java.util.Collections.synchronizedList(new ArrayList<>());

    /**
     * Liftoff's OpenRTB answer, made from the request: one seat bid for the first impression, priced 2.0, whose markup
     * names the tag id and bid token; a tag id containing "nobid", or a request without a bid token, gets 204 (no bid).
     */
    private int bidResponse(HttpExchange ex, String body) throws IOException {
        String id = jsonString(body, "id"), tag = jsonString(body, "tagid"), token = jsonString(body, "bid_token");
        if (tag == null || tag.contains("nobid") || token == null || token.isEmpty()) return send(ex, 204, "");
        return send(ex, 200, "{\"id\":\"" + id + "\",\"bidid\":\"bid-" + id + "\",\"cur\":\"USD\",\"seatbid\":[{\"seat\":\"liftoff\","
                + "\"bid\":[{\"id\":\"1\",\"impid\":\"1\",\"price\":2.0,\"adm\":\"markup " + tag + " " + token + "\"}]}]}");
    }

    /** The first string value of [name] in a flat reading of the JSON text. */
    private static String jsonString(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    public void clearEvents() {
        events.clear();
    }

    public List<String> events() {
        synchronized (events) { return new ArrayList<>(events); }
    }

    public static String encode(String json, String key) {
        Deflater deflater = new Deflater();
        deflater.setInput(json.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        byte[] data = out.toByteArray();
        for (int i = 0; i < data.length; i++) data[i] = (byte) (data[i] ^ key.charAt(i % key.length()));
        return Base64.getEncoder().encodeToString(data);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            send(ex, 500, "");
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.close();
    }

    private int route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(method) && path.endsWith("/v1/sdklog")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = sdklogStatus;
            if (status != 200) return send(ex, status, "");
            events.add(body);
            String line = body.replace("\r", "").replace("\n", " ");
            Path file = eventsFile;
            if (file != null) {
                synchronized (this) {
                    Files.writeString(file, line + "\n", StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            }
            System.out.println("sdklog: " + body);
            return send(ex, 200, "{}");
        }
        if ("POST".equals(method) && path.equals("/")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bidRequests.add(body);
            return bidResponse(ex, body);
        }
        if (!"GET".equals(method)) return send(ex, 404, "");
        String query = ex.getRequestURI().getRawQuery();
        if (path.endsWith("/v1/rapi")) {
            adRequests.add(query);
            String adUnit = String.valueOf(queryParam(query, "adunit_id"));
            if (adUnit.startsWith("http-")) return send(ex, parseInt(adUnit.substring(5), 500), "");
            if (adUnit.equals("empty-body")) return send(ex, 200, "");
            return send(ex, 200, adResponse(query));
        }
        if (path.endsWith("/v1/track")) {
            trackers.add(query);
            return send(ex, 200, "");
        }
        if (path.endsWith("/video.mp4")) return send(ex, 200, CONTENT_VIDEO);
        if (path.endsWith("/v1/mainconfig")) {
            if ("targeting".equals(queryParam(ex.getRequestURI().getRawQuery(), "v"))) {
                targetingRequests.incrementAndGet();
                if (mainConfigStatus != 200) return send(ex, mainConfigStatus, "");
                return serveFile(ex, targetingConfig);
            }
            mainConfigRequests.incrementAndGet();
            if (mainConfigStatus != 200) return send(ex, mainConfigStatus, "");
            return serveFile(ex, mainConfig);
        }
        if (path.endsWith("_amzpp.txt")) {
            amzppRequests.incrementAndGet();
            return serveFile(ex, amzppConfig);
        }
        if (path.endsWith(".txt")) {
            legacyRequests.incrementAndGet();
            return serveFile(ex, mainConfig);
        }
        return send(ex, 404, "");
    }

    /**
     * The own ad server's answer, made from the request: one ad of the slot type asked for (a unified slot gets a
     * native ad when the ad unit id contains "native", an app-open ad when it contains "appopen", else a banner), sized
     * as asked, with tracker URLs back to this server, a DSP branding and a VAST tag; an ad unit id containing "inapp"
     * asks to open the landing page in the app. A full-screen slot also gets its render config (html; "image" in the ad
     * unit id renders the image, "vast" the video; close button after 2 s; an image end card that closes the ad after
     * 3 s; a rewarded one pays 5 coins). An ad unit id containing "nofill" gets a success with no ads, "http-NNN" gets
     * HTTP status NNN, and "empty-body" gets a 200 with no body.
     */
    private String adResponse(String query) {
        String placement = String.valueOf(queryParam(query, "placement_id"));
        String adUnit = String.valueOf(queryParam(query, "adunit_id"));
        String slot = String.valueOf(queryParam(query, "adslot_type"));
        if (adUnit.contains("nofill")) return "{\"success\":true,\"ads\":[]}";
        int width = parseInt(queryParam(query, "width"), 320), height = parseInt(queryParam(query, "height"), 50);
        String type = "unified".equals(slot) ? (adUnit.contains("native") ? "native" : adUnit.contains("appopen") ? "appopen" : "banner") : slot;
        String render = adUnit.contains("image") ? "static_image" : adUnit.contains("vast") ? "video" : "html";
        String track = origin() + "/v1/track?adunit=" + adUnit + "&e=";
        String dest = origin() + "/landing?adunit=" + adUnit;
        return "{\"success\":true,\"ads\":[{\"ecpm\":" + (width * height / 64000.0) + ",\"ttl\":30,\"ad_type\":\"" + type + "\""
                + ",\"dest_url\":\"" + dest + "\",\"title\":\"Ad for " + placement + "\",\"body\":\"Served for " + adUnit + "\""
                + ",\"cta\":\"Open\",\"main_image\":\"" + origin() + "/image.png\",\"logo\":\"" + origin() + "/image.png\""
                + ",\"html\":\"<html><body><a href='" + dest + "'>Ad " + adUnit + "</a></body></html>\""
                + ",\"size\":{\"width\":" + width + ",\"height\":" + height + "}"
                + ",\"open_url_in_app\":" + adUnit.contains("inapp") + ",\"dsp_branding\":{\"partner\":\"Stand-in DSP\"}"
                + ",\"vast_tag\":\"<VAST version='3.0'><Ad id='" + adUnit + "'/></VAST>\""
                + ",\"tracking\":{\"imp\":[\"" + track + "imp\"],\"click\":[\"" + track + "click\"]}"
                + (slot.equals("interstitial") || slot.equals("rewarded") ? ",\"close_after_seconds\":2,\"ad_render_config\":{\"type\":\"" + render + "\""
                        + ",\"end_card\":{\"enabled\":true,\"type\":\"image\",\"resource_url\":\"" + origin() + "/image.png\",\"auto_close_time\":3}"
                        + ",\"ui_config\":{\"show_close_button\":true,\"close_button_delay\":2,\"show_countdown\":true}"
                        + ",\"reward_config\":{\"enabled\":" + slot.equals("rewarded") + ",\"currency_name\":\"coins\",\"amount\":5}}" : "")
                + "}]}";
    }

    private static int parseInt(String value, int fallback) {
        try { return Integer.parseInt(value); } catch (NumberFormatException e) { return fallback; }
    }

    private int serveFile(HttpExchange ex, Path file) throws IOException {
        if (file == null || !Files.isRegularFile(file)) return send(ex, 404, "");
        return send(ex, 200, encode(Files.readString(file, StandardCharsets.UTF_8), key));
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equals(name)) return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static int send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        }
        return status;
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        String key = null;
        Path config = null, targeting = null, amzpp = null, eventsOut = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (i + 1 >= args.length) throw new IllegalArgumentException("missing value for " + a);
            String v = args[++i];
            switch (a) {
                case "--port" -> port = Integer.parseInt(v);
                case "--key" -> key = v;
                case "--config" -> config = Path.of(v);
                case "--targeting" -> targeting = Path.of(v);
                case "--amzpp" -> amzpp = Path.of(v);
                case "--events" -> eventsOut = Path.of(v);
                default -> throw new IllegalArgumentException("unknown option " + a);
            }
        }
        if (key == null) {
            System.err.println("usage: StandInServer --key K [--port N] [--config F] [--targeting F] [--amzpp F] [--events F]");
            System.exit(2);
        }
        StandInServer s = new StandInServer(key);
        s.mainConfig = config;
        s.targetingConfig = targeting;
        s.amzppConfig = amzpp;
        s.eventsFile = eventsOut;
        s.start(port);
        System.out.println("stand-in server at " + s.origin());
    }
}
