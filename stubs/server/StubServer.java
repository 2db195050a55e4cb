// Stand-in for the app's server (not the real one): a small HTTP server on 127.0.0.1 that computes every answer from
// stubs/server/data.json and the request. Theme answers are Base64 text of the JSON (what CryptionJNI.a decodes).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Start alone: {@code main [port]} (default: property "jingcallshow.server.port", else 18080; data file: property "jingcallshow.server.data", default
 * stubs/server/data.json, media files in media/ beside it). In tests: {@code StubServer.start(18080)} / {@code stop()}.
 */
public class StubServer {

    static final int THEME_PAGE = 9, RINGTONE_PAGE = 10, HOT_CATEGORY_PAGE = 4, HOT_TAGS = 6;
    static final Pattern SHARE_LINK = Pattern.compile("https?://v\\.douyin\\.com/([A-Za-z0-9]+)/?");

    static class Named { int id; String name; int category; }
    static class Theme { int id, category, sub, author, likes, downloads, transmits; String title, share, date; List<String> tags; }
    static class Ringtone { String id, title, singer, category, duration, tfns, aword; int listen; }
    static class AdPosition { String position, unit; int max, need_to_confirm, splash_bottom_space; }
    static class Ads { boolean disabled; String app_id; List<AdPosition> positions; }
    /** A theme upload as the server received it. */
    public static class Upload { public byte[] video; public String description, tag, url; }
    static class Data {
        @SerializedName("switch") boolean switchEnabled;
        List<Named> categories, sub_categories, authors;
        List<Theme> themes;
        List<String> hot_keys;
        List<Ringtone> ringtones;
        Ads ads;
    }

    private static StubServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final File media;
    private final HttpServer http;
    private final String base;
    private final Random random = new Random();
    private final Map<String, Set<Integer>> likedByToken = new HashMap<>();
    private final Map<String, LinkedHashSet<Integer>> favourites = new HashMap<>();
    private final Map<String, String> tokenByDevice = new HashMap<>();
    public final List<Upload> uploads = new ArrayList<>();
    private int hotTagOffset;

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("jingcallshow.server.port", 18080));
        System.out.println("Stub server on " + server.base + " (Ctrl-C ends it)");
    }

    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    private StubServer(int port) throws IOException {
        File file = new File(System.getProperty("jingcallshow.server.data", "stubs/server/data.json"));
        data = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Data.class);
        media = new File(file.getParentFile(), "media");
        base = "http://127.0.0.1:" + port + "/";
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                q.putAll(type.startsWith("multipart/form-data") ? multipart(body, type.replaceFirst(".*boundary=", ""), files)
                        : params(new String(body, StandardCharsets.UTF_8)));
            }
            String token = ex.getRequestHeaders().getFirst("token");
            if (token != null && token.isEmpty()) token = null;
            if (path.startsWith("media/")) {
                media(ex, path);
                return;
            }
            switch (path) {
                case "themes": theme(ex, themes(themeFilter(q), "latest".equals(q.get("type"))), page(q)); return;
                case "categories": theme(ex, map("data", data.categories.stream().map(c -> map("id", c.id, "name", c.name,
                        "cover", base + "media/cover/category_" + c.id + ".png")).collect(Collectors.toList())), 200); return;
                case "hot_categories": theme(ex, hotCategories(page(q)), 200); return;
                case "hot_tags": theme(ex, hotTags(), 200); return;
                case "explore": theme(ex, explore(Integer.parseInt(q.get("count"))), 200); return;
                case "themes/like": case "themes/unlike": like(ex, token, Integer.parseInt(q.get("id")), path.endsWith("/like")); return;
                case "favourites": favourites(ex, token, q); return;
                case "analyze": analyze(ex, q.get("link")); return;
                case "themes/upload": upload(ex, files.get("video"), q); return;
                case "ringtones": ringtones(ex, q); return;
                case "hot_keys": json(ex, 200, map("data", data.hot_keys, "desc", "成功", "retcode", "000000", "retdesc", "")); return;
                case "ads/config": json(ex, 200, adConfig()); return;
                case "switch": json(ex, 200, map("enabled", data.switchEnabled)); return;
                case "sms": sms(ex, q.get("phone")); return;
                case "login": login(ex, q.get("device")); return;
                case "ringback": ringback(ex, q.get("id")); return;
                default: json(ex, 404, error(404, "no such path: " + path));
            }
        } catch (RuntimeException e) { // a missing or malformed parameter
            json(ex, 400, error(400, String.valueOf(e)));
        }
    }

    // ---- themes

    private Predicate<Theme> themeFilter(Map<String, String> q) {
        Predicate<Theme> p = t -> true;
        if (q.containsKey("category")) p = p.and(t -> t.category == Integer.parseInt(q.get("category")));
        if (q.containsKey("sub_category")) p = p.and(t -> t.sub == Integer.parseInt(q.get("sub_category")));
        if (q.containsKey("author")) p = p.and(t -> t.author == Integer.parseInt(q.get("author")));
        if (q.containsKey("tag")) p = p.and(t -> t.tags.contains(q.get("tag").replaceFirst("^@", "")));
        if (q.containsKey("keyword")) {
            String k = q.get("keyword").toLowerCase();
            p = p.and(t -> (t.title + " " + String.join(" ", t.tags) + " " + named(data.authors, t.author).name + " "
                    + named(data.sub_categories, t.sub).name + " " + named(data.categories, t.category).name).toLowerCase().contains(k));
        }
        return p;
    }

    /** Hot order (most liked first) unless latest (newest first). */
    private List<Theme> themes(Predicate<Theme> filter, boolean latest) {
        Comparator<Theme> order = latest ? Comparator.comparing((Theme t) -> t.date).reversed()
                : Comparator.comparingInt((Theme t) -> t.likes).reversed();
        return data.themes.stream().filter(filter).sorted(order.thenComparingInt(t -> t.id)).collect(Collectors.toList());
    }

    private Map<String, Object> theme(Theme t) {
        List<Object> tags = t.tags.stream().map(n -> map("name", n)).collect(Collectors.toList());
        Named a = named(data.authors, t.author);
        String cover = base + "media/cover/theme_" + t.id + ".png";
        return map("theme_id", t.id, "title", t.title, "video", base + "media/video/theme_" + t.id + ".mp4", "jpeg", cover,
                "gif", cover, "like_count", t.likes, "download_count", t.downloads, "transmit_count", t.transmits,
                "share_id", t.share, "tags", tags,
                "publisher", map("id", a.id, "name", a.name, "avatar", base + "media/cover/author_" + a.id + ".png"));
    }

    private void theme(HttpExchange ex, List<Theme> all, int page) throws IOException {
        List<Object> items = slice(all, page - 1, THEME_PAGE).stream().map(this::theme).collect(Collectors.toList());
        theme(ex, map("data", items), 200);
    }

    private void theme(HttpExchange ex, Object body, int status) throws IOException {
        send(ex, status, "text/plain; charset=utf-8",
                Base64.getEncoder().encode(gson.toJson(body).getBytes(StandardCharsets.UTF_8)));
    }

    private Map<String, Object> hotCategories(int page) {
        List<Named> subs = new ArrayList<>(data.sub_categories);
        subs.sort(Comparator.comparingInt((Named s) -> -themes(t -> t.sub == s.id, false).stream().mapToInt(t -> t.likes).sum()));
        List<Object> items = slice(subs, page - 1, HOT_CATEGORY_PAGE).stream().map(s -> map("tag_id", s.id, "name", s.name,
                "themes", slice(themes(t -> t.sub == s.id, false), 0, 3).stream().map(this::theme).collect(Collectors.toList())))
                .collect(Collectors.toList());
        return map("data", items);
    }

    /** Tags by the likes of their themes; each call shows the next few ("change tags"). */
    private Map<String, Object> hotTags() {
        Map<String, Integer> likes = new LinkedHashMap<>();
        data.themes.forEach(t -> t.tags.forEach(n -> likes.merge(n, t.likes, Integer::sum)));
        List<String> tags = new ArrayList<>(likes.keySet());
        tags.sort(Comparator.comparingInt(n -> -likes.get(n)));
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < Math.min(HOT_TAGS, tags.size()); i++) {
            shown.add(map("name", tags.get((hotTagOffset + i) % tags.size())));
        }
        hotTagOffset = (hotTagOffset + HOT_TAGS) % Math.max(1, tags.size());
        return map("data", shown);
    }

    private Map<String, Object> explore(int count) {
        List<Theme> all = new ArrayList<>(data.themes);
        Collections.shuffle(all, random);
        return map("data", all.subList(0, Math.min(count, all.size())).stream().map(this::theme).collect(Collectors.toList()));
    }

    /** Signed in (token): once per token, and the theme joins that token's favourites. Guest: any number of times. */
    private void like(HttpExchange ex, String token, int id, boolean like) throws IOException {
        Theme t = data.themes.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (t == null) {
            json(ex, 404, error(404, "no theme " + id));
            return;
        }
        boolean changed = true;
        if (token != null) {
            Set<Integer> liked = likedByToken.computeIfAbsent(token, k -> new LinkedHashSet<>());
            changed = like ? liked.add(id) : liked.remove(id);
            if (like) favourites(token).add(id); else favourites(token).remove(id);
        }
        if (changed) t.likes = Math.max(0, t.likes + (like ? 1 : -1));
        theme(ex, map("status_code", 0, "theme_id", id, "like_count", t.likes), 200);
    }

    private LinkedHashSet<Integer> favourites(String token) {
        return favourites.computeIfAbsent(token, k -> new LinkedHashSet<>());
    }

    /** GET: a page of the token's favourites, newest first; POST ids=1,2,3: adds the known themes among them. */
    private void favourites(HttpExchange ex, String token, Map<String, String> q) throws IOException {
        if (token == null) {
            json(ex, 401, error(401, "not signed in"));
            return;
        }
        LinkedHashSet<Integer> own = favourites(token);
        if ("POST".equals(ex.getRequestMethod())) {
            int before = own.size();
            for (String id : q.getOrDefault("ids", "").split(",")) {
                if (id.trim().matches("\\d+") && data.themes.stream().anyMatch(t -> t.id == Integer.parseInt(id.trim()))) {
                    own.add(Integer.parseInt(id.trim()));
                }
            }
            theme(ex, map("status_code", 0, "added", own.size() - before, "total", own.size()), 200);
            return;
        }
        List<Integer> ids = new ArrayList<>(own);
        Collections.reverse(ids);
        List<Theme> all = ids.stream().map(id -> data.themes.stream().filter(t -> t.id == id).findFirst().get())
                .collect(Collectors.toList());
        theme(ex, all, page(q));
    }

    /** A pasted text holding http://v.douyin.com/<share_id>/ of a theme: that theme's video. */
    private void analyze(HttpExchange ex, String text) throws IOException {
        Matcher m = SHARE_LINK.matcher(text == null ? "" : text);
        if (!m.find()) {
            json(ex, 400, error(400, "no share link"));
            return;
        }
        Theme t = data.themes.stream().filter(x -> x.share.equals(m.group(1))).findFirst().orElse(null);
        if (t == null) {
            json(ex, 404, error(404, "no video for " + m.group()));
            return;
        }
        Map<String, Object> v = theme(t);
        theme(ex, map("video", v.get("video"), "title", t.title, "cover", v.get("jpeg")), 200);
    }

    /** POST multipart/form-data: a video file, its description and tag (and url); kept in uploads. */
    private void upload(HttpExchange ex, byte[] video, Map<String, String> q) throws IOException {
        if (video == null || video.length == 0 || q.getOrDefault("description", "").isEmpty()) {
            json(ex, 400, error(400, "no video file or description"));
            return;
        }
        Upload upload = new Upload();
        upload.video = video;
        upload.description = q.get("description");
        upload.tag = q.get("tag");
        upload.url = q.get("url");
        uploads.add(upload);
        theme(ex, map("status_code", 0, "upload_id", uploads.size()), 200);
    }

    // ---- sign-in

    /** POST device=<id>: a fresh token for that device, keeping the likes and favourites of its previous token. */
    private void login(HttpExchange ex, String device) throws IOException {
        if (device == null || device.isEmpty()) {
            json(ex, 400, error(400, "no device"));
            return;
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        String previous = tokenByDevice.put(device, token);
        if (previous != null) {
            favourites.put(token, favourites(previous));
            likedByToken.put(token, likedByToken.computeIfAbsent(previous, k -> new LinkedHashSet<>()));
        }
        json(ex, 200, map("status_code", 0, "token", token));
    }

    // ---- ringtones, switch, sms, ads, ring-back page, media

    private void ringtones(HttpExchange ex, Map<String, String> q) throws IOException {
        String category = q.get("category"), keyword = q.getOrDefault("keyword", "").toLowerCase();
        List<Ringtone> all = data.ringtones.stream()
                .filter(r -> category == null || r.category.equals(category))
                .filter(r -> (r.title + " " + r.singer + " " + r.aword).toLowerCase().contains(keyword))
                .collect(Collectors.toList());
        List<Object> items = slice(all, Integer.parseInt(q.get("page")), RINGTONE_PAGE).stream().map(this::ringtone)
                .collect(Collectors.toList());
        json(ex, 200, map("data", items, "desc", "成功", "retcode", "000000", "retdesc", "", "total", all.size()));
    }

    private Map<String, Object> ringtone(Ringtone r) {
        String img = base + "media/cover/ringtone_" + r.id + ".png";
        return map("operator", "stub", "audiourl", base + "media/audio/ringtone_" + r.id + ".aac", "aword", r.aword,
                "charge", "0", "deadline", "2099-12-31", "duration", r.duration, "fee", "0", "icon", img, "id", r.id,
                "imgurl", img, "isnew", "0", "listencount", String.valueOf(r.listen),
                "mmido", r.id, "mobileMusicID", r.id, "mp3sz", String.valueOf(new File(media, "audio.aac").length()),
                "singer", r.singer, "tcmid", r.id, "tcurl", base + "ringback?id=" + r.id, "tfns", r.tfns, "title", r.title);
    }

    private Map<String, Object> adConfig() {
        List<Object> positions = data.ads.positions.stream().map(p -> map("position", p.position, "max", p.max,
                "units", Collections.singletonList(map("ad_app_id", data.ads.app_id, "ad_unit_id", p.unit,
                        "platform", "tencent", "quantity", 1, "need_to_confirm", p.need_to_confirm,
                        "splash_bottom_space", p.splash_bottom_space))))
                .collect(Collectors.toList());
        return map("disabled", data.ads.disabled, "data", positions);
    }

    private void sms(HttpExchange ex, String phone) throws IOException {
        if (phone == null || !phone.trim().matches("1\\d{10}")) {
            json(ex, 400, map("status_code", 400, "message", "invalid phone number"));
            return;
        }
        int digits = 4;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
        json(ex, 200, map("status_code", 200, "message", code.toString()));
    }

    private void ringback(HttpExchange ex, String id) throws IOException {
        Ringtone r = data.ringtones.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        String html = r == null ? "<html><body><h3>铃声不存在</h3></body></html>"
                : "<html><head><meta charset=\"utf-8\"><title>" + r.title + "</title></head><body><h3>" + r.title + " - "
                + r.singer + "</h3><p>彩铃 · " + r.duration + " 秒 · " + r.listen + " 次试听</p><audio controls src=\""
                + ringtone(r).get("audiourl") + "\"></audio><form><input name=\"phone\" placeholder=\"手机号\">"
                + "<button>订购彩铃</button></form></body></html>";
        send(ex, r == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** media/<kind>/<name>.<png|mp4|aac>: the placeholder file of that type. */
    private void media(HttpExchange ex, String path) throws IOException {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        String[] files = {"png", "cover.png", "image/png", "mp4", "video.mp4", "video/mp4", "aac", "audio.aac", "audio/aac"};
        for (int i = 0; i < files.length; i += 3) {
            if (files[i].equals(ext)) {
                send(ex, 200, files[i + 2], Files.readAllBytes(new File(media, files[i + 1]).toPath()));
                return;
            }
        }
        json(ex, 404, error(404, "no media " + path));
    }

    // ---- helpers

    private static <T> List<T> slice(List<T> all, int index, int size) {
        int from = Math.max(0, index) * size;
        return index < 0 || from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static int page(Map<String, String> q) {
        return Integer.parseInt(q.getOrDefault("page", "1"));
    }

    private static Named named(List<Named> list, int id) {
        return list.stream().filter(n -> n.id == id).findFirst().orElseThrow(IllegalStateException::new);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> error(int status, String message) {
        return map("status_code", status, "message", message);
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    /** The text fields of a multipart/form-data body; its files go into files, by field name. */
    private static Map<String, String> multipart(byte[] body, String boundary, Map<String, byte[]> files) {
        Map<String, String> fields = new HashMap<>();
        Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
        // ISO-8859-1 keeps one char for each byte, so the file parts come back byte for byte.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (head < 0 || !m.find() || m.start() > head) continue;
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1); // less its CRLF
            if (part.substring(0, head).contains("filename=")) files.put(m.group(1), value);
            else fields.put(m.group(1), new String(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
