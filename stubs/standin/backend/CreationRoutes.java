// Stand-in for the app's backend (API host): the creation endpoints — template tabs and templates, release conditions, zones, activities (traces), disabled-word check, upload tokens, background music, publishing and deleting works, emoji-dub rooms and their game (grab, heartbeat, sent dubs, likes, the dub video's work).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Endpoints of the resource selector, editor and publish screens, worked out from
 * data/api/CreationApi.kt, UserApi.getUploadToken/checkDisabledWord, ContentApi.getTraceList/
 * enterTraceActivity and the forms (ReleaseWorkForm, TraceJoinForm, PaginationForm). The area's own
 * data (template tabs, traces, background music, trace entries, issued upload tokens) is kept here;
 * works are stored in {@link BackendState}, so a published work shows in the feed.
 */
public class CreationRoutes {

    /** Template tabs: id → title. Tab 1 lists the most liked works, tab 2 the newest. */
    private final Map<String, String> tabs = new LinkedHashMap<>();
    private final List<JsonObject> traces = new ArrayList<>();
    private final List<JsonObject> backgroundMusic = new ArrayList<>();
    /** {trace_id, obj_type, obj_id, voice_url, user_id} */
    private final List<JsonObject> traceEntries = new ArrayList<>();
    /** upload token → user id */
    private final Map<String, String> uploadTokens = new LinkedHashMap<>();
    /** Words a title or description may not hold. */
    private final List<String> disabledWords = new ArrayList<>();
    /** Emoji-dub rooms: room id → room_info. */
    private final Map<String, JsonObject> dubRooms = new LinkedHashMap<>();
    /** room id → its game's next timed step (the end of a race, a dubber gone silent, the next turn) */
    private final Map<String, ScheduledFuture<?>> dubSteps = new LinkedHashMap<>();
    private final ScheduledExecutorService dubTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-dub-game");
        t.setDaemon(true);
        return t;
    });

    private static CreationRoutes current;

    private final BackendState state;

    private CreationRoutes(BackendState state) {
        this.state = state;
        tabs.put("1", "热门");
        tabs.put("2", "最新");
        traces.add(trace("501", "夏日配音大赛", "用声音讲一个夏天的故事"));
        traces.add(trace("502", "表情包创作季", "做一张最好笑的表情包"));
        backgroundMusic.add(music(1, "轻快", "{qnp}/resources/bgm/1.mp3"));
        backgroundMusic.add(music(2, "抒情", "{qnp}/resources/bgm/2.mp3"));
        disabledWords.add("违禁");
    }

    public static void register(ApiRoutes routes, BackendState state) {
        CreationRoutes r = new CreationRoutes(state);
        current = r;
        routes.add("api/voice_template/get_tab_list", false, r::tabList);
        routes.add("api/voice_template/get_voice_template_list", false, r::templateList);
        routes.add("api/release_content/get_release_content_condition", true, r::condition);
        routes.add("api/release_content/get_zone_list", true, r::zoneList);
        routes.add("api/trace_activity/get_trace_list", true, r::traceList);
        routes.add("api/trace_activity/enter_trace_activity", true, r::enterTrace);
        routes.add("api/user_tag/check_disabled_word", true, r::checkDisabledWord);
        routes.add("api/app/uptoken", true, r::uploadToken);
        routes.add("api/background_music/get_background_music_list", true, r::backgroundMusicList);
        routes.add("api/release_content/add_content_info", true, r::addContentInfo);
        routes.add("api/release_content/del_release_content", true, r::deleteRelease);
        routes.add("api/voice_emoji_match/get_room_info", false, r::dubRoomInfo);
        routes.add("api/voice_emoji_match/grab_emoji", false, r::dubGrab);
        routes.add("api/voice_emoji_match/voice_heart", false, r::dubHeart);
        routes.add("api/voice_emoji_match/upload_voice_emoji", false, r::dubUpload);
        routes.add("api/voice_emoji_match/like", false, c -> r.dubVote(c, "like_num"));
        routes.add("api/voice_emoji_match/dislike", false, c -> r.dubVote(c, "dislike_num"));
        routes.add("api/voice_emoji_match/add_voice_emoji_work_info", false, r::dubWorkInfo);
        state.im.addJoinListener(r::onDubGroupJoin);
    }

    /** Whether an upload token was issued here (the Qiniu upload stand-in asks). */
    public static boolean isUploadToken(String token) {
        CreationRoutes r = current;
        if (r == null) return false;
        synchronized (r) {
            return r.uploadTokens.containsKey(token);
        }
    }

    // ── templates ────────────────────────────────────────────────────

    /** {} → ListData<CreationTemplateTab> {tab_id, title}. */
    private ApiRoutes.Reply tabList(ApiRoutes.Call c) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> t : tabs.entrySet()) {
            JsonObject tab = new JsonObject();
            tab.addProperty("tab_id", Integer.parseInt(t.getKey()));
            tab.addProperty("title", t.getValue());
            list.add(tab);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** tab_id, page, pagesize → ListData<FeedData>: the works, most liked (tab 1) or newest (tab 2). */
    private ApiRoutes.Reply templateList(ApiRoutes.Call c) {
        String tabId = c.param("tab_id");
        if (!tabs.containsKey(tabId)) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "分类不存在");
        List<JsonObject> all = state.feed(null, c.auth.userId);
        if (tabId.equals("1")) {
            all.sort((a, b) -> Integer.compare(b.get("like_num").getAsInt(), a.get("like_num").getAsInt()));
        }
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonObject data = new JsonObject();
        data.add("list", ApiRoutes.toArray(all.subList(from, to)));
        return ApiRoutes.Reply.ok(data);
    }

    // ── publish screen ───────────────────────────────────────────────

    /** {} → CreationConfig. */
    private ApiRoutes.Reply condition(ApiRoutes.Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("image_num_max", 15);
        data.addProperty("voice_time_max", 60);
        data.addProperty("comic_voice_time_max", 60);
        data.addProperty("video_time_max", 60);
        data.addProperty("video_size_max", 64);
        data.addProperty("voice_volume_percent", 100);
        data.add("colour_list", new JsonArray());
        return ApiRoutes.Reply.ok(data);
    }

    /** {} → ListData<FeedCateData>: the zones a work may be published to. */
    private ApiRoutes.Reply zoneList(ApiRoutes.Call c) {
        JsonObject data = new JsonObject();
        data.add("list", ApiRoutes.toArray(state.zones()));
        return ApiRoutes.Reply.ok(data);
    }

    /** PaginationForm (page, pagesize) → TraceInfoList {list, trace_desc}. */
    private synchronized ApiRoutes.Reply traceList(ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 100));
        int from = Math.min(traces.size(), (page - 1) * size);
        int to = Math.min(traces.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonObject t : traces.subList(from, to)) list.add(t.deepCopy());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("trace_desc", traces.isEmpty() ? "" : "参加活动，赢取奖励");
        return ApiRoutes.Reply.ok(data);
    }

    /** TraceJoinForm (trace_id, obj_type, obj_id, voice_type, voice_url) → {}. */
    private synchronized ApiRoutes.Reply enterTrace(ApiRoutes.Call c) {
        String traceId = c.param("trace_id");
        boolean known = false;
        for (JsonObject t : traces) if (BackendState.str(t, "trace_id").equals(traceId)) known = true;
        if (!known) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "活动不存在");
        JsonObject entry = new JsonObject();
        entry.addProperty("trace_id", traceId);
        entry.addProperty("obj_type", c.param("obj_type"));
        entry.addProperty("obj_id", c.param("obj_id"));
        entry.addProperty("voice_url", c.param("voice_url"));
        entry.addProperty("user_id", c.auth.userId);
        traceEntries.add(entry);
        // the work takes part in the activity: the reader shows its votes (ReadRoutes)
        JsonObject w = state.work(c.param("obj_id"));
        if (w != null) {
            w.addProperty("trace_id", traceId);
            for (JsonObject t : traces) if (BackendState.str(t, "trace_id").equals(traceId)) w.add("trace_title", t.get("title"));
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** title → TagStatus {status}: false when the text holds a disabled word. */
    private ApiRoutes.Reply checkDisabledWord(ApiRoutes.Call c) {
        String title = c.param("title");
        boolean ok = true;
        for (String w : disabledWords) if (title.contains(w)) ok = false;
        JsonObject data = new JsonObject();
        data.addProperty("status", ok);
        return ApiRoutes.Reply.ok(data);
    }

    /** upload_type, is_video → UpToken {up_token, key}. */
    private synchronized ApiRoutes.Reply uploadToken(ApiRoutes.Call c) {
        String token = "standin-up-" + UUID.randomUUID().toString().replace("-", "");
        uploadTokens.put(token, c.auth.userId);
        JsonObject data = new JsonObject();
        data.addProperty("up_token", token);
        data.add("key", null);
        return ApiRoutes.Reply.ok(data);
    }

    /** page, pagesize → ListData<BackgroundMusicData> {music_id, title, music_url}. */
    private synchronized ApiRoutes.Reply backgroundMusicList(ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        int from = Math.min(backgroundMusic.size(), (page - 1) * size);
        int to = Math.min(backgroundMusic.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonObject m : backgroundMusic.subList(from, to)) list.add(m.deepCopy());
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /**
     * ReleaseWorkForm → FeedData of the stored work. Uploaded keys (cover, images, video, JSON) are
     * named on the public media host, the work goes into the zones named by zone_ids.
     */
    private ApiRoutes.Reply addContentInfo(ApiRoutes.Call c) {
        String title = c.param("title");
        if (title.trim().isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "请输入标题");
        int type = c.intParam("type", 0);
        if (type == 0) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "作品类型错误");
        JsonObject work = new JsonObject();
        work.addProperty("type", type);
        work.addProperty("title", title);
        work.addProperty("content", c.param("desc"));
        work.addProperty("author_id", c.auth.userId);
        JsonObject cover = parseObject(c.param("title_image"));
        if (cover != null) {
            work.addProperty("title_image", mediaUrl(BackendState.str(cover, "u")));
            work.addProperty("width", cover.has("w") ? cover.get("w").getAsInt() : 0);
            work.addProperty("height", cover.has("h") ? cover.get("h").getAsInt() : 0);
        }
        JsonArray zones = new JsonArray();
        for (String z : c.param("zone_ids").split(",")) {
            if (!z.trim().isEmpty() && state.hasZone(z.trim())) zones.add(z.trim());
        }
        work.add("zone_ids", zones);
        for (String key : new String[]{"img_list", "video_list", "data_json", "motion_json", "material_json",
                "style_id", "material_type", "is_open", "create_type", "source_obj_type", "source_obj_id"}) {
            if (!c.param(key).isEmpty()) work.addProperty(key, c.param(key));
        }
        JsonObject video = parseObject(c.param("video_list"));
        if (video != null && video.has("v")) work.addProperty("video_url", mediaUrl(BackendState.str(video, "v")));
        work.addProperty("like_num", 0);
        work.addProperty("lemon_num", 0);
        work.addProperty("ctime", BackendState.nowSeconds());
        JsonObject feed = state.addWork(work);
        feed.addProperty("share_url", "{api}/share/" + BackendState.str(feed, "obj_id"));
        return ApiRoutes.Reply.ok(feed);
    }

    /** access_token, release_id, type → {}: marks the user's own work deleted. */
    private ApiRoutes.Reply deleteRelease(ApiRoutes.Call c) {
        if (!state.deleteWork(c.param("release_id"), c.auth.userId)) {
            return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    // ── helpers ──────────────────────────────────────────────────────

    private static JsonObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An uploaded key (user/7/image/ab.jpg) as a URL of the public media host; full URLs stay. */
    private static String mediaUrl(String key) {
        if (key.startsWith("http")) return key;
        return "{qnp}/" + key.replaceFirst("^/+", "");
    }

    private static JsonObject trace(String id, String title, String desc) {
        JsonObject t = new JsonObject();
        t.addProperty("trace_id", id);
        t.addProperty("title", title);
        t.addProperty("desc", desc);
        t.add("icon", null);
        return t;
    }

    private static JsonObject music(int id, String title, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("music_id", id);
        m.addProperty("title", title);
        m.addProperty("music_url", url);
        return m;
    }

    // ── emoji dub ────────────────────────────────────────────────────

    /**
     * {room_id} → DubRoomData {room_info: {room_id, group_id, member_list, emoji_list,
     * dub_status_obj}}. A room is opened on its first request: its three emojis are the covers of
     * the newest works, its members the caller (when signed in) and those works' authors; it starts
     * at turn 1, waiting to begin (status 0) until a member joins its IM group.
     */
    private synchronized ApiRoutes.Reply dubRoomInfo(ApiRoutes.Call c) {
        String roomId = c.param("room_id");
        if (roomId.isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "房间不存在");
        JsonObject room = dubRooms.get(roomId);
        if (room == null) {
            String caller = c.auth != null && c.auth.ok() ? c.auth.userId : null;
            JsonArray members = new JsonArray();
            List<String> memberIds = new ArrayList<>();
            if (caller != null) memberIds.add(caller);
            JsonArray emojis = new JsonArray();
            for (JsonObject work : state.feed(null, caller)) {
                if (emojis.size() < DUB_EMOJIS) {
                    JsonObject emoji = new JsonObject();
                    emoji.addProperty("title_image", BackendState.str(work, "title_image"));
                    emojis.add(emoji);
                }
                String author = BackendState.str(work, "author_id");
                if (!author.isEmpty() && !memberIds.contains(author) && memberIds.size() < 4) memberIds.add(author);
            }
            for (String id : memberIds) {
                JsonObject u = state.user(id);
                JsonObject member = new JsonObject();
                member.addProperty("user_id", id);
                member.addProperty("avatar", u == null ? "" : BackendState.str(u, "avatar"));
                member.addProperty("nickname", u == null ? "" : BackendState.str(u, "nickname"));
                member.addProperty("is_enter", id.equals(caller) ? 1 : 0);
                members.add(member);
            }
            JsonObject status = new JsonObject();
            status.addProperty("status", 0);
            status.addProperty("turn", 1);
            status.addProperty("image", 0);
            status.addProperty("uid", "");
            status.addProperty("ts", System.currentTimeMillis());
            room = new JsonObject();
            room.addProperty("room_id", roomId);
            room.addProperty("group_id", "dub_" + roomId);
            room.add("member_list", members);
            room.add("emoji_list", emojis);
            room.add("dub_status_obj", status);
            dubRooms.put(roomId, room);
        }
        JsonObject data = new JsonObject();
        data.add("room_info", room.deepCopy());
        return ApiRoutes.Reply.ok(data);
    }

    // ── emoji dub game ───────────────────────────────────────────────
    // The sent dubs are kept as the records "dub_audios" {room_id, turn, uid, voice_url, duration,
    // like_num, dislike_num}, the works made of dub videos as "dub_works" {room_id, user_id, content_id}.
    // A turn: its emoji is up for grabs (status 1) for DUB_RACE_MS; the one who grabs it records
    // (2) while its heartbeat comes at least every DUB_SILENT_MS; its sent dub (5) is played to the
    // room for its duration and DUB_LISTEN_MS more; then the next emoji's turn, or after the last
    // the game's end (6). Each status goes to the room's IM group as an emoji_dub_status message.

    private static final int DUB_EMOJIS = 3;
    private static final long DUB_RACE_MS = 6000;
    private static final long DUB_SILENT_MS = 10000;
    private static final long DUB_LISTEN_MS = 2000;
    /** A grab's answer (DubGrabResult.grabStatus): got it, someone was faster, the turn is over. */
    private static final int GRAB_OK = 1, GRAB_TAKEN = 0, GRAB_TIMEOUT = 2;
    /** The error a dubber's late call gets: not (any longer) its turn. */
    private static final int NOT_DUBBING = 1;

    /** A member joining the room's group (dub_ + room id) enters it; the first one starts the game. */
    private synchronized void onDubGroupJoin(String groupId, String userId) {
        if (!groupId.startsWith("dub_")) return;
        String roomId = groupId.substring("dub_".length());
        JsonObject room = dubRooms.get(roomId);
        if (room == null) return;
        boolean member = false;
        for (JsonElement e : room.getAsJsonArray("member_list")) {
            JsonObject m = e.getAsJsonObject();
            if (BackendState.str(m, "user_id").equals(userId)) {
                m.addProperty("is_enter", 1);
                member = true;
            }
        }
        JsonObject status = room.getAsJsonObject("dub_status_obj");
        if (member && status.get("status").getAsInt() == 0) {
            setDubStatus(roomId, 1, status.get("turn").getAsInt(), status.get("image").getAsInt(), "", 0, "");
        }
    }

    /** room_id, turn → DubGrabResult {grabStatus}; the grabber's turn starts recording. */
    private synchronized ApiRoutes.Reply dubGrab(ApiRoutes.Call c) {
        JsonObject room = dubRooms.get(c.param("room_id"));
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "房间不存在");
        if (c.auth.userId == null) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "请先登录");
        JsonObject status = room.getAsJsonObject("dub_status_obj");
        int turn = status.get("turn").getAsInt();
        int grab;
        if (c.intParam("turn", -1) != turn || status.get("status").getAsInt() == 6) {
            grab = GRAB_TIMEOUT;
        } else if (status.get("status").getAsInt() != 1) {
            grab = GRAB_TAKEN;
        } else {
            grab = GRAB_OK;
            setDubStatus(c.param("room_id"), 2, turn, status.get("image").getAsInt(), c.auth.userId, 0, "");
        }
        JsonObject data = new JsonObject();
        data.addProperty("grabStatus", grab);
        return ApiRoutes.Reply.ok(data);
    }

    /** room_id, turn → {}: the dubber is still recording (or sending) its turn. */
    private synchronized ApiRoutes.Reply dubHeart(ApiRoutes.Call c) {
        String roomId = c.param("room_id");
        JsonObject status = dubbing(roomId, c);
        if (status == null) return ApiRoutes.Reply.error(NOT_DUBBING, "不是你的配音回合");
        if (status.get("status").getAsInt() == 2) scheduleSilence(roomId, status.get("turn").getAsInt());
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** room_id, turn, voice_url, duration → {}: the dub is played to the room. */
    private synchronized ApiRoutes.Reply dubUpload(ApiRoutes.Call c) {
        String roomId = c.param("room_id");
        JsonObject status = dubbing(roomId, c);
        if (status == null || status.get("status").getAsInt() != 2) {
            return ApiRoutes.Reply.error(NOT_DUBBING, "不是你的配音回合");
        }
        long duration = BackendState.parseLong(c.param("duration"), 0);
        JsonObject audio = new JsonObject();
        audio.addProperty("turn", status.get("turn").getAsInt());
        audio.addProperty("uid", c.auth.userId);
        audio.addProperty("voice_url", c.param("voice_url"));
        audio.addProperty("duration", duration);
        audio.addProperty("like_num", 0);
        audio.addProperty("dislike_num", 0);
        audio.addProperty("room_id", roomId);
        synchronized (state) {
            state.records("dub_audios").add(audio);
        }
        setDubStatus(roomId, 5, status.get("turn").getAsInt(), status.get("image").getAsInt(), c.auth.userId,
                duration, c.param("voice_url"));
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** room_id, uid, turn, num → {}: num likes (or dislikes) for uid's dub of that turn. */
    private synchronized ApiRoutes.Reply dubVote(ApiRoutes.Call c, String counter) {
        synchronized (state) {
            for (JsonObject audio : state.records("dub_audios")) {
                if (BackendState.str(audio, "room_id").equals(c.param("room_id")) && BackendState.str(audio, "uid").equals(c.param("uid"))
                        && audio.get("turn").getAsInt() == c.intParam("turn", -1)) {
                    audio.addProperty(counter, audio.get(counter).getAsInt() + Math.max(0, c.intParam("num", 0)));
                    return ApiRoutes.Reply.ok(new JsonObject());
                }
            }
        }
        return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "配音不存在");
    }

    /** room_id, content_id → {}: the caller's dub video of the room was published as that work. */
    private synchronized ApiRoutes.Reply dubWorkInfo(ApiRoutes.Call c) {
        if (c.auth.userId == null) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "请先登录");
        if (!dubRooms.containsKey(c.param("room_id"))) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "房间不存在");
        if (state.work(c.param("content_id")) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        JsonObject work = new JsonObject();
        work.addProperty("room_id", c.param("room_id"));
        work.addProperty("user_id", c.auth.userId);
        work.addProperty("content_id", c.param("content_id"));
        synchronized (state) {
            state.records("dub_works").add(work);
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** The room's status when the caller is its turn's dubber (recording or sent), else null. */
    private JsonObject dubbing(String roomId, ApiRoutes.Call c) {
        JsonObject room = dubRooms.get(roomId);
        if (room == null || c.auth.userId == null) return null;
        JsonObject status = room.getAsJsonObject("dub_status_obj");
        int s = status.get("status").getAsInt();
        boolean dubbing = (s == 2 || s == 5) && BackendState.str(status, "uid").equals(c.auth.userId);
        return dubbing && status.get("turn").getAsInt() == c.intParam("turn", -1) ? status : null;
    }

    /** Sets the room's status, tells its group and times the step that follows. */
    private void setDubStatus(String roomId, int s, int turn, int image, String uid, long dur, String audioUrl) {
        JsonObject room = dubRooms.get(roomId);
        JsonObject status = room.getAsJsonObject("dub_status_obj");
        long ts = Math.max(System.currentTimeMillis(), status.get("ts").getAsLong() + 1);
        status.addProperty("status", s);
        status.addProperty("turn", turn);
        status.addProperty("image", image);
        status.addProperty("uid", uid);
        status.addProperty("dur", dur);
        status.addProperty("audio_url", audioUrl);
        status.addProperty("ts", ts);
        JsonObject message = new JsonObject();
        message.addProperty("type", "emoji_dub_status");
        message.add("data", status.deepCopy());
        state.im.sendGroup("", BackendState.str(room, "group_id"), message.toString());
        BackendServer.log("dub room " + roomId + " status " + s + " turn " + turn + (uid.isEmpty() ? "" : " uid " + uid));
        if (s == 1) schedule(roomId, turn, 1, DUB_RACE_MS);
        else if (s == 2) scheduleSilence(roomId, turn);
        else if (s == 5) schedule(roomId, turn, 5, dur + DUB_LISTEN_MS);
        else schedule(roomId, turn, s, -1);
    }

    private void scheduleSilence(String roomId, int turn) {
        schedule(roomId, turn, 2, DUB_SILENT_MS);
    }

    /** After delayMs (none when negative), a room still in that turn and status goes to the next turn. */
    private void schedule(String roomId, int turn, int s, long delayMs) {
        ScheduledFuture<?> old = dubSteps.remove(roomId);
        if (old != null) old.cancel(false);
        if (delayMs < 0) return;
        dubSteps.put(roomId, dubTimer.schedule(() -> {
            synchronized (CreationRoutes.this) {
                JsonObject status = dubRooms.get(roomId).getAsJsonObject("dub_status_obj");
                if (status.get("turn").getAsInt() != turn || status.get("status").getAsInt() != s) return;
                int next = status.get("image").getAsInt() + 1;
                if (next < dubRooms.get(roomId).getAsJsonArray("emoji_list").size()) {
                    setDubStatus(roomId, 1, turn + 1, next, "", 0, "");
                } else {
                    setDubStatus(roomId, 6, turn, status.get("image").getAsInt(), "", 0, "");
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS));
    }
}
