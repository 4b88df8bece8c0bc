// Stand-in for the app's backend (config host, API host, resource hosts): a small HTTP server answering config.php, the JSON API and the media files, reached by the app as its HTTP proxy.
package standin.backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in backend. The app's hosts are *.example names; the app's JVM is started with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so its plain-http requests (OkHttp, URL.openStream)
 * arrive here in proxy form (absolute URI + Host header), and this server routes them by host and
 * path:
 * <ul>
 * <li>config hosts (config.fizzpop.example, config-fizz.kitewave.example): /config.php, /config-kite.php</li>
 * <li>api host (api.fizzpop.example): /api/... — {@link ApiRoutes}</li>
 * <li>media / resource hosts (qnp, qnc, qnuv, cmdnp, cmdnc, cmdnv .fizzpop.example, qnp-fizz.kitewave.example):
 * files under files/ (next to the seed) by their path; so are the app's fallback media hosts (*.app.example,
 * *.studio.example, media-bucket.example) when reached over plain http</li>
 * <li>BI and push hosts: any request is taken and answered code 0 (logged)</li>
 * </ul>
 * A request sent to the server directly (Host = its own address, as with curl without -x) is
 * routed by path alone, and the URLs in its replies point at that address.
 *
 * Run: java -cp target/classes:~/.m2/.../gson-2.8.6.jar standin.backend.BackendServer [port] [seed.json]
 * Tests: new BackendServer(seed).start(0) → port; state() for SMS codes and token expiry; stop().
 * By hand: curl -d access_token=... http://127.0.0.1:PORT/_standin/expire_token (or revoke_token).
 * IM: the app's IM SDK stand-in reaches {@link ImServer} at /_standin/im/ when -Dtim.server=http://127.0.0.1:PORT.
 */
public class BackendServer {

    /** The media hosts and the base each stands for in seed URLs ({qnp} ...). */
    static final Map<String, String> MEDIA_HOSTS = new LinkedHashMap<>();

    static {
        MEDIA_HOSTS.put("qnp", "qnp.fizzpop.example");
        MEDIA_HOSTS.put("qnc", "qnc.fizzpop.example");
        MEDIA_HOSTS.put("qnuv", "qnuv.fizzpop.example");
        MEDIA_HOSTS.put("cmdnp", "cmdnp.fizzpop.example");
        MEDIA_HOSTS.put("cmdnc", "cmdnc.fizzpop.example");
        MEDIA_HOSTS.put("cmdnv", "cmdnv.fizzpop.example");
        MEDIA_HOSTS.put("qnp-fizz", "qnp-fizz.kitewave.example");
    }

    /** Further hosts served from files/: the app's fallback media hosts (UrlBuilder, ApiUrls, ResourceLoader). */
    static final Set<String> FALLBACK_FILE_HOSTS = new HashSet<>(Arrays.asList(
            "qns.app.example", "video.app.example", "qnp.app.example", "dnc.app.example", "dnv.app.example",
            "dnp.app.example", "qnc.studio.example", "qnuv.studio.example", "qnp.studio.example", "media-bucket.example"));

    static final String API_HOST = "api.fizzpop.example";
    static final String CONFIG_HOST = "config.fizzpop.example";
    static final String BACKUP_CONFIG_HOST = "config-fizz.kitewave.example";
    static final String BI_HOST = "bi.fizzpop.example";

    private final BackendState state;
    private final ApiRoutes api;
    private final Path filesDir;
    private HttpServer server;
    private ExecutorService executor;
    private volatile QiniuUploadServer uploads;

    public BackendServer(Path seedFile) throws IOException {
        this.state = BackendState.load(seedFile);
        this.api = new ApiRoutes(state);
        Path parent = seedFile.toAbsolutePath().getParent();
        this.filesDir = parent.resolve("files");
    }

    public BackendState state() {
        return state;
    }

    /** Serves what is uploaded to [uploads] from the media hosts too, under its key, as Qiniu's public bucket does. */
    public void serveUploads(QiniuUploadServer uploads) {
        this.uploads = uploads;
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        int bound = server.getAddress().getPort();
        log("listening on 127.0.0.1:" + bound + " (app: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + bound + ")");
        return bound;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/standin/backend/seed.json");
        new BackendServer(seed).start(port);
    }

    static void log(String line) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        System.out.println("[standin " + time + "] " + line);
        System.out.flush();
    }

    // ── routing ──────────────────────────────────────────────────────

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Bases bases = bases(ex, host);
            if (bases.direct && path.startsWith("/_standin/im/")) {
                serveIm(ex, path);
            } else if (bases.direct && path.startsWith("/_standin/")) {
                serveAdmin(ex, path);
            } else if (host.equals(CONFIG_HOST) || host.equals(BACKUP_CONFIG_HOST)
                    || (bases.direct && (path.equals("/config.php") || path.equals("/config-kite.php")))) {
                serveConfig(ex, bases, path);
            } else if (host.equals(API_HOST) || (bases.direct && path.startsWith("/api/"))) {
                serveApi(ex, bases, path, uri.getRawQuery());
            } else if (MEDIA_HOSTS.containsValue(host) || FALLBACK_FILE_HOSTS.contains(host) || bases.direct) {
                serveFile(ex, bases, path);
            } else if (host.equals(BI_HOST) || host.endsWith("push.example")) {
                byte[] body = readAll(ex.getRequestBody());
                log(ex.getRequestMethod() + " " + host + path + " (" + body.length + " bytes taken)");
                JsonObject ok = new ApiRoutes.Reply(0, "success", new JsonObject()).toJson();
                ok.getAsJsonObject("data").addProperty("timestamp", System.currentTimeMillis());
                send(ex, 200, "application/json; charset=utf-8", ok.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                log(ex.getRequestMethod() + " " + host + path + " -> 502 (not a host of this backend)");
                send(ex, 502, "text/plain; charset=utf-8", ("no such host here: " + host).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            e.printStackTrace(System.out);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The base URL of each host as the replies should name it. */
    private static class Bases {
        final boolean direct;
        final String self;

        Bases(boolean direct, String self) {
            this.direct = direct;
            this.self = self;
        }

        String api() {
            return direct ? self : "http://" + API_HOST;
        }

        String media(String key) {
            return direct ? self : "http://" + MEDIA_HOSTS.get(key);
        }

        String bi() {
            return direct ? self : "http://" + BI_HOST;
        }

        /** Replaces {api}, {qnp}, ... in a reply. */
        String fill(String text) {
            String out = text.replace("{api}", api());
            for (String key : MEDIA_HOSTS.keySet()) out = out.replace("{" + key + "}", media(key));
            return out;
        }
    }

    private Bases bases(HttpExchange ex, String host) {
        boolean direct = host.equals("localhost") || host.equals("127.0.0.1") || host.isEmpty();
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        String self = "http://" + (hostHeader != null && !hostHeader.isEmpty()
                ? hostHeader : "127.0.0.1:" + server.getAddress().getPort());
        return new Bases(direct, self);
    }

    /**
     * For a person trying the token rules by hand (direct requests only):
     * POST /_standin/expire_token and /_standin/revoke_token with access_token=... (or refresh_token=...).
     */
    private void serveAdmin(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        q.putAll(query(ex.getRequestURI().getRawQuery()));
        String token = q.containsKey("access_token") ? q.get("access_token") : q.get("refresh_token");
        boolean done;
        if (path.equals("/_standin/expire_token")) done = token != null && state.expireToken(token);
        else if (path.equals("/_standin/revoke_token")) done = token != null && state.revokeToken(token);
        else {
            send(ex, 404, "text/plain; charset=utf-8", "unknown admin path".getBytes(StandardCharsets.UTF_8));
            return;
        }
        log("admin " + path + " " + token + " -> " + done);
        send(ex, done ? 200 : 404, "text/plain; charset=utf-8", (done ? "done\n" : "no such token\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The IM SDK stand-in's calls to the IM server stand-in ({@link ImServer}): form or query parameters. */
    private void serveIm(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        q.putAll(query(ex.getRequestURI().getRawQuery()));
        String action = path.substring("/_standin/im/".length());
        JsonObject reply = state.im.handle(action, q);
        if (reply == null) {
            log("im " + action + " " + q + " -> 404");
            send(ex, 404, "text/plain; charset=utf-8", "unknown im call".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // polls come several times a second: only those that deliver are logged
        if (!action.equals("poll") || reply.getAsJsonArray("msgs").size() > 0) {
            log("im " + action + " " + abbreviate(q.toString(), 300) + " -> " + abbreviate(reply.toString(), 300));
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ── config.php ───────────────────────────────────────────────────

    /** config.php?system=android&version=… → ResponseEnvelope<Configs>, every host pointing back here. */
    private void serveConfig(HttpExchange ex, Bases b, String path) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        log(ex.getRequestMethod() + " config " + path + " system=" + q.get("system") + " version=" + q.get("version"));
        JsonObject c = new JsonObject();
        c.addProperty("api_host", b.api() + "/");
        c.addProperty("cm_qiniu_public", b.media("cmdnp") + "/resources/");
        c.addProperty("cm_qiniu_server", b.media("cmdnc") + "/");
        c.addProperty("cm_normal_video_url", b.media("cmdnv") + "/");
        c.addProperty("cm_secret_video_url", b.media("cmdnv") + "/");
        c.addProperty("app_key", "standin-app-key");
        c.addProperty("download_qrcode", b.media("qnp") + "/share/download_qrcode.png");
        c.addProperty("share_icon", b.media("qnp") + "/share/icon.png");
        c.addProperty("app_share_url", b.api() + "/share/app");
        c.addProperty("apk_direct_url", "");
        c.addProperty("apk_yyb_url", "");
        c.addProperty("bi_url", b.bi() + "/apm/v2");
        c.addProperty("bi_max_report_size", 10);
        c.addProperty("bi_report_time_window", 30000);
        c.addProperty("lemon_qinui_pic_url", b.media("qnc") + "/");
        c.addProperty("lemon_qiniu_video_url", b.media("qnuv") + "/");
        c.addProperty("lemon_qiniu_public", b.media("qnp") + "/");
        c.addProperty("bi_ts_url", b.bi() + "/apm/timestamp");
        c.addProperty("bi_ts_sync_retry_count", 3);
        c.addProperty("bi_ts_sync_retry_delay", 10000);
        c.addProperty("bi_heartbeat_interval", 60000);
        sendJson(ex, b, new ApiRoutes.Reply(0, "success", c).toJson());
    }

    // ── api host ─────────────────────────────────────────────────────

    private void serveApi(HttpExchange ex, Bases b, String rawPath, String rawQuery) throws IOException {
        String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        byte[] raw = readAll(ex.getRequestBody());
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonObject body = new JsonObject();
        if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
            for (Map.Entry<String, String> e : query(rawQuery).entrySet()) body.addProperty(e.getKey(), e.getValue());
        } else if (!text.trim().isEmpty()) {
            try {
                JsonElement parsed = JsonParser.parseString(text);
                if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                // a form-encoded body: key=value&...
                for (Map.Entry<String, String> kv : query(text).entrySet()) body.addProperty(kv.getKey(), kv.getValue());
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        Headers h = ex.getRequestHeaders();
        for (String key : h.keySet()) headers.put(key.toLowerCase(Locale.ROOT), h.getFirst(key));
        String token = BackendState.str(body, "access_token");
        if (token.isEmpty() && headers.containsKey("accesstoken")) token = headers.get("accesstoken");

        if (!api.knows(path)) {
            log(ex.getRequestMethod() + " api /" + path + " " + text + " -> 404 (no such endpoint in the stand-in)");
            JsonObject reply = ApiRoutes.Reply.error(BackendState.NOT_FOUND, "接口不存在: " + path).toJson();
            send(ex, 404, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        ApiRoutes.Call call = new ApiRoutes.Call(path, body, headers, state.check(token));
        ApiRoutes.Reply reply = api.handle(call);
        log(ex.getRequestMethod() + " api /" + path + " X-Token=" + headers.get("x-token") + " "
                + abbreviate(text, 300) + " -> " + reply.code + (reply.code == 0 ? "" : " " + reply.msg));
        sendJson(ex, b, reply.toJson());
    }

    // ── media / resource hosts ───────────────────────────────────────

    private void serveFile(HttpExchange ex, Bases b, String rawPath) throws IOException {
        String path;
        try {
            path = URLDecoder.decode(rawPath, "UTF-8");
        } catch (IllegalArgumentException e) {
            path = rawPath;
        }
        Path file = filesDir.resolve(path.replaceFirst("^/+", "")).normalize();
        QiniuUploadServer uploaded = uploads;
        String key = path.replaceFirst("^/+", "");
        // an upload by its key, also under the public bucket's base that config.php names (cm_qiniu_public: /resources/)
        byte[] upload = uploaded == null ? null : uploaded.file(key);
        if (upload == null && uploaded != null) upload = uploaded.file(key.replaceFirst("^resources/", ""));
        if (upload == null && (!file.startsWith(filesDir) || !Files.isRegularFile(file))) {
            log(ex.getRequestMethod() + " file " + path + " -> 404");
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        byte[] bytes = upload != null ? upload : Files.readAllBytes(file);
        String type = "application/octet-stream";
        if (name.endsWith(".png")) type = "image/png";
        else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) type = "image/jpeg";
        else if (name.endsWith(".gif")) type = "image/gif";
        else if (name.endsWith(".mp4")) type = "video/mp4";
        else if (name.endsWith(".mp3")) type = "audio/mpeg";
        else if (name.endsWith(".html")) type = "text/html; charset=utf-8";
        else if (name.endsWith(".json")) {
            type = "application/json; charset=utf-8";
            bytes = b.fill(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " file " + path + " -> 200 (" + bytes.length + " bytes)");
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, -1);
            return;
        }
        send(ex, 200, type, bytes);
    }

    // ── plumbing ─────────────────────────────────────────────────────

    private static void sendJson(HttpExchange ex, Bases b, JsonObject reply) throws IOException {
        String text = new GsonBuilder().serializeNulls().create().toJson(reply);
        send(ex, 200, "application/json; charset=utf-8", b.fill(text).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                out.put(k, v);
            } catch (IOException | IllegalArgumentException e) {
                out.put(part, "");
            }
        }
        return out;
    }

    private static String abbreviate(String s, int max) {
        String one = s.replace('\n', ' ');
        return one.length() <= max ? one : one.substring(0, max) + "…";
    }
}
