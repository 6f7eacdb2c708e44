/*
 * Stand-in for the app's cloud server (http://api.service.example/), which cannot be had: a small
 * JDK HttpServer that answers every call of com.landalia.pluginmain.cloudmodule.CloudRequestUtils.
 * Its data lives in memory, seeded from seed.json beside this class; every answer is computed
 * from the request, and the URLs it returns point at the host it was called on.
 * Start: java com.landalia.stubserver.StubCloudServer <port>, or StubCloudServer.start(port).
 */
package com.landalia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Routes every request through one handler, which strips the leading slash from the path and then
 * switches on it, with paths under files/ served from generated content. The request body is
 * parsed as a JSON object, and an empty body becomes an empty one. Missing or null fields read as
 * 0 or an empty string through num and str, so a request that omits a field still gets an answer.
 * A lookup that finds nothing, a bad number or bad JSON throws a RuntimeException inside the
 * switch, which becomes a 400 whose body is the exception text. Sayings, stories, stored pages and
 * made GIFs are changed in place and kept in memory. New page ids and GIF names come from the size
 * of their maps, so they count up from 1.
 */
public class StubCloudServer {
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final JsonObject seed;
    private final List<JsonObject> gifTypes;
    private final List<JsonObject> sayings;
    private final List<JsonObject> stories;
    private final List<JsonObject> qrTypes;
    private final List<JsonObject> musics;
    private final Map<String, JsonObject> pages = new HashMap<>();
    private final Map<String, byte[]> madeGifs = new HashMap<>();
    private final Random random = new Random();

    private StubCloudServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        seed = JsonParser.parseReader(new InputStreamReader(
                StubCloudServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        gifTypes = rows("gifTypes");
        sayings = rows("qrCodeSay");
        stories = rows("stories");
        qrTypes = rows("qrTypes");
        musics = rows("musics");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on this port of 127.0.0.1 (0 picks a free one). */
    public static StubCloudServer start(int port) throws IOException {
        return new StubCloudServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubCloudServer s = start(Integer.parseInt(args[0]));
        System.out.println("StubCloudServer on http://127.0.0.1:" + s.getPort() + "/");
    }

    private List<JsonObject> rows(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        try {
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            switch (path) {
                case "adconfig/queryAdConfig":
                    sendJson(ex, obj("data", obj("config", seed.get("adConfig").toString())));
                    return;
                case "acrostic/generate":
                    send(ex, 200, "text/plain; charset=utf-8", acrostic(req).getBytes(StandardCharsets.UTF_8));
                    return;
                case "gifmake/queryGifType":
                    sendJson(ex, page(gifTypes, req, base));
                    return;
                case "gifmake/makeGif":
                    sendJson(ex, obj("filePath", base + "files/" + makeGif(req)));
                    return;
                case "qrcodesay/queryQrCodeSay": {
                    int imgType = num(req, "imgType");
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonObject s : sayings) {
                        if (imgType == 0 || num(s, "img_type") == imgType) list.add(s);
                    }
                    sendJson(ex, obj("data", obj("result", page(list, req, base))));
                    return;
                }
                case "qrcodesay/updateData": {
                    JsonObject s = find(sayings, "id", num(req, "id"));
                    bump(s, num(req, "updateType") == 0 ? "view_numbs" : "tap_liked_numbs");
                    sendJson(ex, obj("err_no", 200));
                    return;
                }
                case "lovestory/queryLoveStory":
                    stories.sort(storyOrder(num(req, "queryType")));
                    sendJson(ex, obj("data", obj("result", page(stories, req, base))));
                    return;
                case "lovestory/addLoveStory":
                    sendJson(ex, obj("err_no", addStory(req)));
                    return;
                case "lovestory/incrementViewOrLoveNum":
                    bump(find(stories, "think_id", num(req, "think_id")),
                            num(req, "type") == 1 ? "viewNumber" : "loveNumber");
                    sendJson(ex, obj("err_no", 200));
                    return;
                case "qrcode/queryQrTypes":
                    sendJson(ex, obj("data", obj("qrTypes", list(qrTypes, base))));
                    return;
                case "music/queryMusics":
                    sendJson(ex, obj("data", obj("musics", list(musics, base))));
                    return;
                case "qrcode/insertSingleQrText": {
                    String id = String.valueOf(pages.size() + 1);
                    pages.put(id, req);
                    sendJson(ex, obj("data", obj("qrcodeUrl", id)));
                    return;
                }
                case "qrcode/querySingleQrcodeUrl": {
                    JsonObject p = pages.get(query.get("identifie"));
                    if (p == null) throw new IllegalArgumentException("no page " + query.get("identifie"));
                    sendHtml(ex, lovePage(p, base));
                    return;
                }
                case "qrcode/preview": {
                    JsonObject type = find(qrTypes, "qr_type_id", Integer.parseInt(query.get("qrType")));
                    JsonObject p = new JsonObject();
                    p.addProperty("qrTitle", str(type, "type_desc"));
                    p.addProperty("qrText", "这里是你的表白内容");
                    p.add("qrType", type.get("qr_type_id"));
                    sendHtml(ex, lovePage(p, base));
                    return;
                }
                default:
                    if (path.startsWith("files/")) {
                        serveFile(ex, path.substring("files/".length()));
                        return;
                    }
                    send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ================================ answers ================================

    /** One line per character of the word, each carrying it at the asked position. */
    private String acrostic(JsonObject req) {
        String word = str(req, "word");
        int length = Integer.parseInt(str(req, "length"));
        String pos = str(req, "pos");
        String pool = seed.getAsJsonObject("vocab").get(str(req, "vocab")).getAsString();
        if (word.isEmpty()) throw new IllegalArgumentException("empty word");
        StringBuilder poem = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            int at = "lr".equals(pos) ? i % length
                    : "rl".equals(pos) ? length - 1 - i % length : Integer.parseInt(pos) - 1;
            if (at < 0 || at >= length) throw new IllegalArgumentException("pos " + pos + " with length " + length);
            for (int j = 0; j < length; j++) {
                poem.append(j == at ? word.charAt(i) : pool.charAt(random.nextInt(pool.length())));
            }
            poem.append('\n');
        }
        return poem.toString().trim();
    }

    /** Draws one frame per sent line on the template's colour; returns the file name. */
    private String makeGif(JsonObject req) {
        JsonObject type = find(gifTypes, "gifName", str(req, "name"));
        JsonObject lines = JsonParser.parseString(str(req, "body")).getAsJsonObject();
        if (lines.size() == 0) throw new IllegalArgumentException("no lines");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder(out, 240, 240, 0);
            for (int i = 0; i < lines.size(); i++) {
                BufferedImage frame = card(240, Color.decode(str(type, "color")),
                        str(type, "gifName") + "  " + (i + 1) + "/" + lines.size(), str(lines, String.valueOf(i)));
                encoder.addImage(frame.getRGB(0, 0, 240, 240, null, 0, 240), 240,
                        new ImageOptions().setDelay(800, TimeUnit.MILLISECONDS));
            }
            encoder.finishEncoding();
            String name = "made_" + (madeGifs.size() + 1) + ".gif";
            madeGifs.put(name, out.toByteArray());
            return name;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 5 newest first, 4 oldest first, 3 most viewed first, 2 least viewed first. */
    private static Comparator<JsonObject> storyOrder(int queryType) {
        Comparator<JsonObject> byId = Comparator.comparingInt(s -> num(s, "think_id"));
        Comparator<JsonObject> byViews = Comparator.<JsonObject>comparingInt(s -> num(s, "viewNumber")).thenComparing(byId);
        switch (queryType) {
            case 4: return byId;
            case 3: return byViews.reversed();
            case 2: return byViews;
            default: return byId.reversed();
        }
    }

    /** Stores a story with a title and content; answers the err_no the app reads. */
    private int addStory(JsonObject req) {
        if (str(req, "title").isEmpty() || str(req, "content").isEmpty()) return 400;
        JsonObject story = new JsonObject();
        int id = 0;
        for (JsonObject s : stories) id = Math.max(id, num(s, "think_id"));
        story.addProperty("think_id", id + 1);
        for (String key : new String[]{"title", "content", "writerNickName", "viewNumber", "loveNumber"}) {
            story.add(key, req.get(key));
        }
        stories.add(story);
        return 200;
    }

    private String lovePage(JsonObject p, String base) {
        JsonObject type = find(qrTypes, "qr_type_id", num(p, "qrType"));
        JsonObject music = null;
        for (JsonObject m : musics) {
            if (num(m, "music_id") == num(p, "musicID")) music = m;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(str(p, "qrTitle"))
                + "</title></head><body style=\"background:" + str(type, "color")
                + ";color:#fff;text-align:center;font-family:sans-serif;padding:24px\">"
                + "<h1>" + html(str(p, "qrTitle")) + "</h1>"
                + "<p>" + html(str(p, "qrUserName1")) + " &hearts; " + html(str(p, "qrUserName2")) + "</p>"
                + "<p>" + html(str(p, "qrTogetherDate")) + "</p>"
                + "<p>" + html(str(p, "qrText")).replace("\n", "<br>") + "</p>"
                + (music == null ? "" : "<audio src=\"" + base + str(music, "music_url") + "\" autoplay loop></audio>")
                + "</body></html>";
    }

    /** made_*.gif as drawn; *.png a placeholder with its name; music_<id>.wav that music's tone. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (madeGifs.containsKey(name)) {
            send(ex, 200, "image/gif", madeGifs.get(name));
        } else if (name.endsWith(".png")) {
            String label = name.substring(0, name.length() - 4);
            ImageIO.write(card(320, Color.getHSBColor((label.hashCode() & 0xff) / 255f, 0.6f, 0.6f), "", label), "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (name.startsWith("music_") && name.endsWith(".wav")) {
            JsonObject music = find(musics, "music_id", Integer.parseInt(name.substring(6, name.length() - 4)));
            double tone = num(music, "tone");
            byte[] pcm = new byte[8000 * 2];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * tone * i / 8000));
            }
            AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length),
                    AudioFileFormat.Type.WAVE, out);
            send(ex, 200, "audio/wav", out.toByteArray());
        } else {
            send(ex, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ================================ helpers ================================

    private static BufferedImage card(int size, Color background, String title, String text) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size / 12));
        g.drawString(title, size / 16, size / 8);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size / 9));
        FontMetrics metrics = g.getFontMetrics();
        g.drawString(text, (size - metrics.stringWidth(text)) / 2, size / 2);
        g.dispose();
        return image;
    }

    /** {count, totalPages, pageSize, currentPage, data} for page pageNo of pageSize rows. */
    private static JsonObject page(List<JsonObject> rows, JsonObject req, String base) {
        int size = Math.max(1, num(req, "pageSize"));
        int no = Math.max(1, num(req, "pageNo"));
        JsonObject result = new JsonObject();
        result.addProperty("count", rows.size());
        result.addProperty("totalPages", (rows.size() + size - 1) / size);
        result.addProperty("pageSize", size);
        result.addProperty("currentPage", no);
        result.add("data", list(rows.subList(Math.min(rows.size(), (no - 1) * size), Math.min(rows.size(), no * size)), base));
        return result;
    }

    /** Copies of the rows with their relative links ("files/...", "qrcode/...") made absolute. */
    private static JsonArray list(List<JsonObject> rows, String base) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject copy = row.deepCopy();
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
                if (v.startsWith("files/") || v.startsWith("qrcode/")) copy.addProperty(e.getKey(), base + v);
            }
            array.add(copy);
        }
        return array;
    }

    private static JsonObject find(List<JsonObject> rows, String key, Object value) {
        for (JsonObject row : rows) {
            if (row.has(key) && row.get(key).getAsString().equals(String.valueOf(value))) return row;
        }
        throw new IllegalArgumentException("no " + key + " " + value);
    }

    private static void bump(JsonObject row, String key) {
        row.addProperty(key, num(row, key) + 1);
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return o;
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
