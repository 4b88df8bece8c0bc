// Stand-in for the app's backend (config host, API host, resource hosts): the server's memory — installs, users, SMS codes, tokens, works, likes, comments, follows, emoji packs — seeded from seed.json.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in server knows. All access goes through synchronized methods: the HTTP server
 * answers on several threads. Users and works are kept as the JSON objects the seed (or a request)
 * gave them, so a reply can carry any field they hold.
 */
public class BackendState {

    /** Envelope codes (jobs.md §8.2): the app refreshes on 10010/10111 and signs out on 10011/10113. */
    public static final int OK = 0;
    public static final int TOKEN_EXPIRED = 10010;
    public static final int TOKEN_INVALID = 10011;
    public static final int REFRESH_TOKEN_INVALID = 10113;
    public static final int NOT_LOGGED_IN = 10011;
    public static final int SMS_CODE_WRONG = 20001;
    public static final int BAD_PARAM = 40001;
    public static final int NOT_FOUND = 40004;

    /** What a token check found. */
    public static class Auth {
        public final int code;
        public final String msg;
        /** The signed-in user's id, or null for a guest (no token sent). */
        public final String userId;

        Auth(int code, String msg, String userId) {
            this.code = code;
            this.msg = msg;
            this.userId = userId;
        }

        public boolean ok() {
            return code == OK;
        }
    }

    private static class Token {
        final String userId;
        final String accessToken;
        final String refreshToken;
        long expiresAtMillis;
        boolean revoked;

        Token(String userId, String accessToken, String refreshToken, long expiresAtMillis) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long tokenTtlSeconds = 7200;
    private long nextUserId = 10001;
    private long nextGuestId = 1;
    private long nextCommentId = 30001;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();          // user_id -> profile
    private final Map<String, String> userByMobile = new LinkedHashMap<>();       // mobile -> user_id
    private final Map<String, String> userByOpenId = new LinkedHashMap<>();       // "type:open_id" -> user_id
    private final Map<String, JsonObject> installs = new LinkedHashMap<>();       // device_token -> install record
    private final Map<String, List<String>> smsCodes = new LinkedHashMap<>();     // mobile -> codes sent
    private final Map<String, Token> byAccess = new LinkedHashMap<>();
    private final Map<String, Token> byRefresh = new LinkedHashMap<>();
    private final Map<String, JsonObject> works = new LinkedHashMap<>();          // obj_id -> work
    private final List<String[]> likes = new ArrayList<>();                       // {user_id, obj_id}
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> follows = new ArrayList<>();                   // {user_id, follow_id, ctime}
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();        // user_id -> last api/user/sync body
    private final Map<String, Long> unreadReadAt = new LinkedHashMap<>();         // user_id -> seconds of the last unread read
    private final List<JsonObject> zones = new ArrayList<>();
    private final List<JsonObject> emojiPackages = new ArrayList<>();
    private final List<JsonObject> banners = new ArrayList<>();
    private JsonObject recAbTest = new JsonObject();
    /** The wallet's rule text (UserRes.rule), HTML. */
    private String lemonRule = "";
    private JsonObject hotNumFormula = new JsonObject();
    /** The IM server stand-in: groups and their messages (a game's status goes out through it). */
    public final ImServer im = new ImServer();

    /** Reads the seed file (see seed.json for its shape). */
    public static BackendState load(Path seed) throws IOException {
        BackendState state = new BackendState();
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        state.seed(JsonParser.parseString(text).getAsJsonObject());
        return state;
    }

    private synchronized void seed(JsonObject s) {
        if (s.has("token_ttl_seconds")) tokenTtlSeconds = s.get("token_ttl_seconds").getAsLong();
        if (s.has("lemon_res_desc")) lemonRule = s.get("lemon_res_desc").getAsString();
        for (JsonElement e : array(s, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String id = u.get("user_id").getAsString();
            users.put(id, u);
            if (u.has("mobile")) userByMobile.put(u.get("mobile").getAsString(), id);
            nextUserId = Math.max(nextUserId, parseLong(id, 0) + 1);
        }
        for (JsonElement e : array(s, "works")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            works.put(w.get("obj_id").getAsString(), w);
        }
        for (JsonElement e : array(s, "likes")) {
            JsonObject l = e.getAsJsonObject();
            likes.add(new String[]{l.get("user_id").getAsString(), l.get("obj_id").getAsString()});
        }
        for (JsonElement e : array(s, "comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            comments.add(c);
            nextCommentId = Math.max(nextCommentId, parseLong(c.get("comment_id").getAsString(), 0) + 1);
        }
        for (JsonElement e : array(s, "follows")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            if (!f.has("ctime")) f.addProperty("ctime", 0);
            follows.add(f);
        }
        for (JsonElement e : array(s, "zones")) zones.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : array(s, "emoji_packages")) emojiPackages.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : array(s, "banners")) banners.add(e.getAsJsonObject().deepCopy());
        if (s.has("rec_abtest")) recAbTest = s.getAsJsonObject("rec_abtest").deepCopy();
        if (s.has("hot_num_formula")) hotNumFormula = s.getAsJsonObject("hot_num_formula").deepCopy();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ── installs ─────────────────────────────────────────────────────

    /** api/app/install: one guest id per device token; a device that installs again keeps its id. */
    public synchronized String install(JsonObject form) {
        String device = str(form, "device_token");
        if (device.isEmpty()) device = str(form, "dreampix_device_id");
        if (device.isEmpty()) device = "anonymous-" + nextGuestId;
        JsonObject record = installs.get(device);
        if (record == null) {
            record = new JsonObject();
            record.addProperty("guest_id", "g" + (100000 + nextGuestId++));
            record.addProperty("first_time", nowSeconds());
            installs.put(device, record);
        }
        for (Map.Entry<String, JsonElement> e : form.entrySet()) record.add(e.getKey(), e.getValue());
        record.addProperty("install_count", record.has("install_count") ? record.get("install_count").getAsInt() + 1 : 1);
        return record.get("guest_id").getAsString();
    }

    public synchronized int installCount() {
        return installs.size();
    }

    // ── SMS codes ────────────────────────────────────────────────────

    /** api/app/sendsms: makes a four-digit code (the length of the app's code field) for the number and keeps it; every code sent stays valid. */
    public synchronized String sendSmsCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        List<String> codes = smsCodes.get(mobile);
        if (codes == null) {
            codes = new ArrayList<>();
            smsCodes.put(mobile, codes);
        }
        codes.add(code);
        return code;
    }

    /** The last code sent to a number, for tests and for a person reading the log. */
    public synchronized String lastSmsCode(String mobile) {
        List<String> codes = smsCodes.get(mobile);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    public synchronized boolean checkSmsCode(String mobile, String code) {
        List<String> codes = smsCodes.get(mobile);
        return codes != null && !code.isEmpty() && codes.contains(code);
    }

    // ── users ────────────────────────────────────────────────────────

    public synchronized boolean isRegistered(String mobile) {
        return userByMobile.containsKey(mobile);
    }

    public synchronized boolean nicknameTaken(String nickname, String exceptUserId) {
        for (JsonObject u : users.values()) {
            if (nickname.equals(str(u, "nickname")) && !str(u, "user_id").equals(exceptUserId)) return true;
        }
        return false;
    }

    /** The user of a mobile number; a number not seen before registers a new user. */
    public synchronized String userForMobile(String mobile, JsonObject fields) {
        String id = userByMobile.get(mobile);
        if (id != null) return id;
        id = String.valueOf(nextUserId++);
        JsonObject u = new JsonObject();
        u.addProperty("user_id", id);
        u.addProperty("mobile", mobile);
        u.addProperty("nickname", fields != null && !str(fields, "nickname").isEmpty()
                ? str(fields, "nickname") : "user" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.addProperty("avatar", fields != null ? str(fields, "avatar") : "");
        u.addProperty("show_id", String.valueOf(870000 + Long.parseLong(id) % 10000));
        u.addProperty("sex", fields != null ? (int) parseLong(str(fields, "sex"), 0) : 0);
        u.addProperty("birthday", fields != null && !str(fields, "birthday").isEmpty() ? str(fields, "birthday") : "2000-01-01");
        u.addProperty("province", fields != null ? str(fields, "province") : "");
        u.addProperty("city", fields != null ? str(fields, "city") : "");
        u.addProperty("signature", "");
        u.addProperty("is_live_anchor", 0);
        u.addProperty("ctime", nowSeconds());
        users.put(id, u);
        userByMobile.put(mobile, id);
        return id;
    }

    public synchronized String userForOpenId(String type, String openId) {
        return userByOpenId.get(type + ":" + openId);
    }

    public synchronized void bindOpenId(String type, String openId, String userId) {
        userByOpenId.put(type + ":" + openId, userId);
        JsonObject u = users.get(userId);
        if (u != null) u.addProperty("third_type", (int) parseLong(type, 0));
    }

    public synchronized JsonObject user(String userId) {
        JsonObject u = users.get(userId);
        return u == null ? null : u.deepCopy();
    }

    /** api/user/edit_profile: only the fields the request carries change. */
    public synchronized void editProfile(String userId, JsonObject form) {
        JsonObject u = users.get(userId);
        if (u == null) return;
        for (String key : new String[]{"nickname", "sex", "birthday", "province", "city", "signature", "avatar"}) {
            if (form.has(key) && !form.get(key).isJsonNull()) u.add(key, form.get(key));
        }
    }

    public synchronized void syncDevice(String userId, JsonObject form) {
        JsonObject copy = form.deepCopy();
        copy.remove("access_token");
        copy.addProperty("sync_time", nowSeconds());
        devices.put(userId, copy);
    }

    public synchronized JsonObject device(String userId) {
        JsonObject d = devices.get(userId);
        return d == null ? null : d.deepCopy();
    }

    /** The profile as the app reads it (UserProfile + the editable fields), with counts from the state. */
    public synchronized JsonObject profile(String userId, String viewerId) {
        JsonObject u = users.get(userId);
        if (u == null) return null;
        JsonObject p = u.deepCopy();
        p.remove("mobile");
        p.remove("ctime");
        if (!p.has("third_type")) p.addProperty("third_type", 0);
        if (!p.has("is_anchor_ban")) p.addProperty("is_anchor_ban", 0);
        if (!p.has("is_live_anchor")) p.addProperty("is_live_anchor", 0);
        String mobile = str(u, "mobile");
        if (mobile.length() >= 7 && userId.equals(viewerId)) {
            p.addProperty("mobile", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
        }
        p.addProperty("is_follow", viewerId != null && isFollowing(viewerId, userId) ? 1 : 0);
        int fans = 0, followed = 0;
        for (JsonObject f : follows) {
            if (str(f, "follow_id").equals(userId)) fans++;
            if (str(f, "user_id").equals(userId)) followed++;
        }
        int released = 0;
        for (JsonObject w : works.values()) if (str(w, "author_id").equals(userId)) released++;
        p.addProperty("fans_num", fans);
        p.addProperty("follow_num", followed);
        p.addProperty("release_content_num", released);
        return p;
    }

    public synchronized boolean isFollowing(String userId, String followId) {
        for (JsonObject f : follows) {
            if (str(f, "user_id").equals(userId) && str(f, "follow_id").equals(followId)) return true;
        }
        return false;
    }

    // ── tokens ───────────────────────────────────────────────────────

    /** A new token pair for the user (sign-in or refresh). */
    public synchronized JsonObject issueToken(String userId) {
        Token t = new Token(userId, "at_" + randomHex(16), "rt_" + randomHex(16),
                System.currentTimeMillis() + tokenTtlSeconds * 1000);
        byAccess.put(t.accessToken, t);
        byRefresh.put(t.refreshToken, t);
        JsonObject r = new JsonObject();
        r.addProperty("access_token", t.accessToken);
        r.addProperty("refresh_token", t.refreshToken);
        r.addProperty("expires_in", tokenTtlSeconds);
        r.addProperty("is_bind", 1);
        r.addProperty("uid", userId);
        return r;
    }

    /**
     * api/user/token: a live refresh token gives a new pair and retires the old pair: its refresh
     * token is gone (reuse gives {@link #REFRESH_TOKEN_INVALID}) and its access token counts as
     * expired (10010), so a request still in flight with it takes the new token, as after any
     * expiry. Returns null on failure.
     */
    public synchronized JsonObject refresh(String refreshToken) {
        Token old = byRefresh.get(refreshToken);
        if (old == null || old.revoked) return null;
        byRefresh.remove(refreshToken);
        old.expiresAtMillis = 0;
        return issueToken(old.userId);
    }

    /** Checks a token: none = guest, unknown/revoked = 10011, past its time = 10010. */
    public synchronized Auth check(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) return new Auth(OK, "ok", null);
        Token t = byAccess.get(accessToken);
        if (t == null || t.revoked || !users.containsKey(t.userId)) {
            return new Auth(TOKEN_INVALID, "登录已失效，请重新登录", null);
        }
        if (System.currentTimeMillis() >= t.expiresAtMillis) {
            return new Auth(TOKEN_EXPIRED, "token已过期", null);
        }
        return new Auth(OK, "ok", t.userId);
    }

    /** Makes an access token expire now (for tests: the app then refreshes). */
    public synchronized boolean expireToken(String accessToken) {
        Token t = byAccess.get(accessToken);
        if (t == null) return false;
        t.expiresAtMillis = 0;
        return true;
    }

    /** Revokes a token pair (for tests: the app then signs out). */
    public synchronized boolean revokeToken(String accessOrRefreshToken) {
        Token t = byAccess.get(accessOrRefreshToken);
        if (t == null) t = byRefresh.get(accessOrRefreshToken);
        if (t == null) return false;
        t.revoked = true;
        return true;
    }

    // ── home: zones, works, emoji, banners, unread ────────────────────

    public synchronized List<JsonObject> zones() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject z : zones) out.add(z.deepCopy());
        return out;
    }

    public synchronized boolean hasZone(String zoneId) {
        for (JsonObject z : zones) if (str(z, "zone_id").equals(zoneId)) return true;
        return false;
    }

    /**
     * Works of a zone (null = all, the recommend tab), newest first, as FeedData objects for the
     * viewer: like count and has_like from the likes kept, the author as user_info.
     */
    public synchronized List<JsonObject> feed(String zoneId, String viewerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : works.values()) {
            if (w.has("is_delete") && w.get("is_delete").getAsInt() == 1) continue;
            if (zoneId != null) {
                boolean in = false;
                for (JsonElement z : array(w, "zone_ids")) if (z.getAsString().equals(zoneId)) in = true;
                if (!in) continue;
            }
            list.add(feedItem(w, viewerId));
        }
        list.sort((a, b) -> Long.compare(b.has("ctime") ? b.get("ctime").getAsLong() : 0,
                a.has("ctime") ? a.get("ctime").getAsLong() : 0));
        return list;
    }

    private JsonObject feedItem(JsonObject w, String viewerId) {
        JsonObject item = w.deepCopy();
        String id = str(w, "obj_id");
        int likeCount = 0;
        boolean liked = false;
        for (String[] l : likes) {
            if (l[1].equals(id)) {
                likeCount++;
                if (l[0].equals(viewerId)) liked = true;
            }
        }
        int commentCount = 0;
        for (JsonObject c : comments) if (str(c, "obj_id").equals(id)) commentCount++;
        item.addProperty("like_num", Math.max(likeCount, w.has("like_num") ? w.get("like_num").getAsInt() : 0));
        item.addProperty("has_like", liked ? 1 : 0);
        item.addProperty("comment_num", commentCount);
        String author = str(w, "author_id");
        JsonObject p = users.containsKey(author) ? profile(author, viewerId) : null;
        if (p != null) item.add("user_info", p);
        return item;
    }

    /** api/emoji_package/get_emoji_package_list: the packages changed after last_time (all for 0). */
    public synchronized List<JsonObject> emojiPackagesSince(long lastTime) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : emojiPackages) {
            long mtime = p.has("mtime") ? p.get("mtime").getAsLong() : 0;
            if (mtime > lastTime) out.add(p.deepCopy());
        }
        return out;
    }

    public synchronized List<JsonObject> banners(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : banners) {
            if (type.isEmpty() || str(b, "type").equals(type)) out.add(b.deepCopy());
        }
        return out;
    }

    public synchronized JsonObject recAbTest() {
        return recAbTest.deepCopy();
    }

    public synchronized String lemonRule() {
        return lemonRule;
    }

    /** The heat formula (HotNumFormula A..F) every room's LiveInfo carries. */
    public synchronized JsonObject hotNumFormula() {
        return hotNumFormula.deepCopy();
    }

    /**
     * api/app/get_module_unread: new fans and new comments on the user's works since the previous
     * call (the call counts as reading them).
     */
    public synchronized JsonObject unread(String userId) {
        long since = unreadReadAt.containsKey(userId) ? unreadReadAt.get(userId) : 0;
        int newFans = 0;
        for (JsonObject f : follows) {
            if (str(f, "follow_id").equals(userId) && f.get("ctime").getAsLong() > since) newFans++;
        }
        int newComments = 0;
        for (JsonObject c : comments) {
            JsonObject w = works.get(str(c, "obj_id"));
            if (w != null && str(w, "author_id").equals(userId) && !str(c, "user_id").equals(userId)
                    && (c.has("ctime") ? c.get("ctime").getAsLong() : 0) > since) newComments++;
        }
        unreadReadAt.put(userId, nowSeconds());
        JsonObject unread = new JsonObject();
        unread.addProperty("user_res_log_desc", "");
        unread.addProperty("fans_num", newFans);
        unread.addProperty("comment_num", newComments);
        unread.addProperty("total", newFans + newComments);
        return unread;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ── reader: one work, its comments, likes (ReadRoutes) ────────────

    /** A work as a FeedData object for the viewer (see feed), or null when unknown or deleted. */
    public synchronized JsonObject work(String objId, String viewerId) {
        JsonObject w = works.get(objId);
        if (w == null || (w.has("is_delete") && w.get("is_delete").getAsInt() == 1)) return null;
        return feedItem(w, viewerId);
    }

    /** The comments kept on a work, oldest first. */
    public synchronized List<JsonObject> commentsOf(String objId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments) if (str(c, "obj_id").equals(objId)) out.add(c.deepCopy());
        return out;
    }

    /** Keeps a new comment of userId on objId (a reply when parentId is not empty) and returns it. */
    public synchronized JsonObject addComment(String objId, String userId, String content, long contentTime, String parentId) {
        long max = 30000;
        for (JsonObject c : comments) max = Math.max(max, parseLong(str(c, "comment_id"), 0));
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", String.valueOf(max + 1));
        c.addProperty("obj_id", objId);
        c.addProperty("user_id", userId);
        c.addProperty("content", content);
        c.addProperty("content_time", contentTime);
        if (parentId != null && !parentId.isEmpty()) c.addProperty("parent_id", parentId);
        c.addProperty("ctime", nowSeconds());
        comments.add(c);
        return c.deepCopy();
    }

    /** Records userId's like of objId; false when it was liked already. */
    public synchronized boolean like(String userId, String objId) {
        for (String[] l : likes) if (l[0].equals(userId) && l[1].equals(objId)) return false;
        likes.add(new String[]{userId, objId});
        return true;
    }

    /** Adds lemons given to a work; false when it is unknown or deleted. */
    public synchronized boolean addLemons(String objId, int num) {
        JsonObject w = works.get(objId);
        if (w == null || (w.has("is_delete") && w.get("is_delete").getAsInt() == 1)) return false;
        w.addProperty("lemon_num", (w.has("lemon_num") ? w.get("lemon_num").getAsInt() : 0) + num);
        return true;
    }

    // ── creation: published works (CreationRoutes) ──────────────────

    /**
     * api/release_content/add_content_info: stores a published work under the next free obj_id
     * and returns it as a feed item for its author.
     */
    public synchronized JsonObject addWork(JsonObject work) {
        long id = 20001;
        while (works.containsKey(String.valueOf(id))) id++;
        work.addProperty("obj_id", String.valueOf(id));
        works.put(String.valueOf(id), work);
        return feedItem(work, str(work, "author_id"));
    }

    /** api/release_content/del_release_content: marks the author's own work deleted. */
    public synchronized boolean deleteWork(String objId, String userId) {
        JsonObject w = works.get(objId);
        if (w == null || !str(w, "author_id").equals(userId)) return false;
        w.addProperty("is_delete", 1);
        return true;
    }

    // ── records kept by later screens' routes (feedback, reports, claims, wallet) ──

    private final Map<String, List<JsonObject>> areaRecords = new LinkedHashMap<>();

    /** The records kept under {@code kind} by a later screen's routes, oldest first (a live list). */
    public synchronized List<JsonObject> records(String kind) {
        return areaRecords.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The work {@code objId} (as seeded or published), or null. */
    public synchronized JsonObject work(String objId) {
        return works.get(objId);
    }

    // ── relations (UserSpaceRoutes) ──────────────────────────────────

    /** The ids [userId] follows, newest follow first. */
    public synchronized List<String> followIds(String userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : follows) if (str(f, "user_id").equals(userId)) out.add(0, str(f, "follow_id"));
        return out;
    }

    /** The ids of the users following [userId], newest first. */
    public synchronized List<String> fanIds(String userId) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : follows) if (str(f, "follow_id").equals(userId)) out.add(0, str(f, "user_id"));
        return out;
    }

    /** [userId] follows [followId]; false when either is unknown, it is oneself, or already followed. */
    public synchronized boolean follow(String userId, String followId) {
        if (!users.containsKey(userId) || !users.containsKey(followId) || userId.equals(followId)) return false;
        if (isFollowing(userId, followId)) return false;
        JsonObject f = new JsonObject();
        f.addProperty("user_id", userId);
        f.addProperty("follow_id", followId);
        f.addProperty("ctime", nowSeconds());
        follows.add(f);
        return true;
    }

    /** [userId] stops following [followId]; false when it did not follow. */
    public synchronized boolean unfollow(String userId, String followId) {
        return follows.removeIf(f -> str(f, "user_id").equals(userId) && str(f, "follow_id").equals(followId));
    }

    /** Sets the style_type of one A/B test of get_rec_abtest, e.g. read_style_abtest 1 (the current reader) or 2 (v3). */
    public synchronized void setAbTestStyle(String test, int styleType) {
        if (!recAbTest.has(test)) recAbTest.add(test, new JsonObject());
        recAbTest.getAsJsonObject(test).addProperty("style_type", styleType);
    }
}
