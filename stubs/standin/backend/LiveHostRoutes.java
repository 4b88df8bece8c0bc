// Stand-in for the app's backend, live-room host side: the api/live_broadcast endpoints that create, start, edit and end an anchor's room (data/api/LiveApi.kt).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The anchor's rooms, kept per {@link BackendState}. A room is created by create_broadcasting
 * (LiveCreationForm), gets its IM group from create_group, goes online with start_broadcasting and
 * ends with stop_broadcasting. Models: StudioInfo, LiveInfo, LiveStatInfo, UserTagList,
 * BgImageList, LiveThemeListData (model/live).
 */
public final class LiveHostRoutes {

    /** is_online values of LiveInfo. */
    public static final int NOT_START = 0;
    public static final int ONLINE = 1;
    public static final int STOPPED = 2;

    /** Tags offered for a live title (get_rec_tag_list pages through them). */
    private static final String[] REC_TAGS = {
            "Drawing", "Chat", "Voice acting", "Comics", "Games", "Music", "Cosplay", "Night talk",
            "Study with me", "Story time", "Dubbing", "Handcraft", "Pets", "Food"
    };

    /** Room themes (get_live_decoration): id, title; each puts a corner sticker over the room. */
    private static final String[][] THEMES = {
            {"1", "Spring"}, {"2", "Night sky"}, {"3", "Candy"}
    };

    /** Full-screen effects an anchor can play (get_live_decoration): id, title. */
    private static final String[][] EFFECTS = {
            {"1", "Fireworks"}, {"2", "Hearts"}
    };

    private static final Map<BackendState, LiveHostRoutes> BY_STATE = new WeakHashMap<>();

    private final BackendState state;
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private long nextLiveId = 30001;

    private LiveHostRoutes(BackendState state) {
        this.state = state;
    }

    /** The rooms of one stand-in state (created on first use). */
    public static synchronized LiveHostRoutes of(BackendState state) {
        LiveHostRoutes r = BY_STATE.get(state);
        if (r == null) {
            r = new LiveHostRoutes(state);
            BY_STATE.put(state, r);
        }
        return r;
    }

    public static void register(ApiRoutes routes, BackendState state) {
        LiveHostRoutes r = of(state);
        routes.add("api/live_broadcast/create_broadcasting", true, r::create);
        routes.add("api/live_broadcast/create_group", true, r::createGroup);
        routes.add("api/live_broadcast/get_studio_info", false, r::studioInfo);
        routes.add("api/live_broadcast/start_broadcasting", true, r::start);
        routes.add("api/live_broadcast/stop_broadcasting", true, r::stop);
        routes.add("api/live_broadcast/edit_studio_info", true, r::edit);
        routes.add("api/live_broadcast/update_live_broadcast_heat_num", true, r::heat);
        routes.add("api/live_broadcast/share_studio_info", false, r::share);
        routes.add("api/live_broadcast/get_studio_close_info", false, r::closeInfo);
        routes.add("api/live_broadcast/get_usersig", false, r::userSig);
        routes.add("api/live_broadcast/get_rec_tag_list", false, r::recTags);
        routes.add("api/live_broadcast/get_background_music_list", false, r::bgmList);
        routes.add("api/live_broadcast/get_background_img_list", true, r::bgImageList);
        routes.add("api/live_broadcast/edit_background", true, r::editBackground);
        routes.add("api/live_broadcast/get_live_decoration", false, r::decoration);
    }

    // ── what tests and other areas read ──────────────────────────────

    /** A copy of the room, or null. */
    public synchronized JsonObject room(String liveId) {
        JsonObject room = rooms.get(liveId);
        return room == null ? null : room.deepCopy();
    }

    /** Copies of the rooms an anchor created, oldest first. */
    public synchronized List<JsonObject> roomsOf(String anchorId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject room : rooms.values()) {
            if (BackendState.str(room, "anchor_id").equals(anchorId)) out.add(room.deepCopy());
        }
        return out;
    }

    // ── endpoints ────────────────────────────────────────────────────

    /** LiveCreationForm → StudioInfo of a new room (not started). Only live anchors may create. */
    private synchronized ApiRoutes.Reply create(ApiRoutes.Call c) {
        JsonObject user = state.user(c.auth.userId);
        if (user == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "用户不存在");
        if (!user.has("is_live_anchor") || user.get("is_live_anchor").getAsInt() != 1
                || (user.has("is_anchor_ban") && user.get("is_anchor_ban").getAsInt() == 1)) {
            return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "没有开播权限");
        }
        String title = c.param("studio_title").trim();
        if (title.isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "请填写直播标题");
        String liveId = String.valueOf(nextLiveId++);
        JsonObject room = new JsonObject();
        room.addProperty("anchor_id", c.auth.userId);
        room.addProperty("live_id", liveId);
        room.addProperty("room_id", liveId);
        room.addProperty("studio_type", c.intParam("studio_type", 1));
        room.addProperty("studio_cover", c.param("studio_cover"));
        room.addProperty("studio_title", title);
        room.addProperty("studio_label", c.param("studio_label"));
        room.addProperty("studio_bgm_img", c.param("bgm_img"));
        room.addProperty("province", c.param("province"));
        room.addProperty("city", c.param("city"));
        if (c.body.has("studio_elements") && c.body.get("studio_elements").isJsonObject()) {
            room.add("studio_elements", c.body.get("studio_elements"));
        }
        room.addProperty("heat_num", 0);
        room.addProperty("rtmp_push_url", "rtmp://push.fizzpop.example/live/" + liveId);
        room.addProperty("rtmp_play_url", "rtmp://play.fizzpop.example/live/" + liveId);
        room.addProperty("flv_play_url", "http://play.fizzpop.example/live/" + liveId + ".flv");
        room.addProperty("hls_play_url", "http://play.fizzpop.example/live/" + liveId + ".m3u8");
        room.addProperty("share_url", "http://h5.fizzpop.example/live/share?live_id=" + liveId);
        room.addProperty("is_online", NOT_START);
        room.addProperty("ctime", BackendState.nowSeconds());
        room.addProperty("share_num", 0);
        rooms.put(liveId, room);
        return ApiRoutes.Reply.ok(studio(room));
    }

    /** live_id → StudioInfo with the room's IM group id (made once). */
    private synchronized ApiRoutes.Reply createGroup(ApiRoutes.Call c) {
        JsonObject room = ownRoom(c);
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        if (!room.has("group_id")) room.addProperty("group_id", "@live#" + BackendState.str(room, "live_id"));
        // The IM server makes a group's owner its member: the anchor hears the guests.
        state.im.join(c.auth.userId, BackendState.str(room, "group_id"));
        return ApiRoutes.Reply.ok(studio(room));
    }

    /** live_id → LiveInfo (anchor profile, studio info, online state). */
    private synchronized ApiRoutes.Reply studioInfo(ApiRoutes.Call c) {
        JsonObject info = liveInfo(c.param("live_id"), c.auth.userId);
        if (info == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        return ApiRoutes.Reply.ok(info);
    }

    /** The LiveInfo of a room created here as [viewerId] sees it, or null (for other route files that answer get_studio_info). */
    public synchronized JsonObject liveInfo(String liveId, String viewerId) {
        JsonObject room = rooms.get(liveId);
        if (room == null) return null;
        JsonObject info = new JsonObject();
        info.add("anchor_info", state.profile(BackendState.str(room, "anchor_id"), viewerId));
        info.add("studio_info", studio(room));
        info.add("hot_num_formula", state.hotNumFormula());
        info.addProperty("is_online", room.get("is_online").getAsInt());
        info.add("official_notice", new JsonArray());
        return info;
    }

    private synchronized ApiRoutes.Reply start(ApiRoutes.Call c) {
        JsonObject room = ownRoom(c);
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        if (room.get("is_online").getAsInt() == STOPPED) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "直播已结束");
        if (room.get("is_online").getAsInt() == NOT_START) {
            room.addProperty("is_online", ONLINE);
            room.addProperty("start_time", BackendState.nowSeconds());
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    private synchronized ApiRoutes.Reply stop(ApiRoutes.Call c) {
        JsonObject room = ownRoom(c);
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        if (room.get("is_online").getAsInt() != STOPPED) {
            room.addProperty("is_online", STOPPED);
            room.addProperty("end_time", BackendState.nowSeconds());
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** LiveUpdateForm: only the fields the request carries change; answers the LiveInfo. */
    private synchronized ApiRoutes.Reply edit(ApiRoutes.Call c) {
        JsonObject room = ownRoom(c);
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        for (String key : new String[]{"studio_cover", "studio_title", "studio_label"}) {
            if (c.body.has(key) && !c.body.get(key).isJsonNull()) room.add(key, c.body.get(key));
        }
        if (c.body.has("bgm_img") && !c.body.get("bgm_img").isJsonNull()) room.add("studio_bgm_img", c.body.get("bgm_img"));
        if (c.body.has("studio_elements") && c.body.get("studio_elements").isJsonObject()) {
            room.add("studio_elements", c.body.get("studio_elements"));
        }
        return studioInfo(c);
    }

    private synchronized ApiRoutes.Reply heat(ApiRoutes.Call c) {
        JsonObject room = ownRoom(c);
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        room.addProperty("heat_num", Math.max(0, c.numParam("heat_num", 0)));
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    private synchronized ApiRoutes.Reply share(ApiRoutes.Call c) {
        JsonObject room = rooms.get(c.param("live_id"));
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        room.addProperty("share_num", room.get("share_num").getAsInt() + 1);
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** live_id → LiveStatInfo: the anchor's profile and the room's figures (lives so far, seconds live, new fans). */
    private synchronized ApiRoutes.Reply closeInfo(ApiRoutes.Call c) {
        JsonObject room = rooms.get(c.param("live_id"));
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        String anchorId = BackendState.str(room, "anchor_id");
        long start = room.has("start_time") ? room.get("start_time").getAsLong() : 0;
        long end = room.has("end_time") ? room.get("end_time").getAsLong() : BackendState.nowSeconds();
        int lives = 0;
        for (JsonObject other : rooms.values()) {
            if (BackendState.str(other, "anchor_id").equals(anchorId) && other.has("start_time")) lives++;
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("live_num", lives);
        stat.addProperty("duration", start == 0 ? 0 : (int) Math.max(0, end - start));
        stat.addProperty("gold_amount", "0");
        stat.addProperty("follow_total", 0);
        JsonObject info = new JsonObject();
        info.add("anchor_info", state.profile(anchorId, c.auth.userId));
        info.add("studio_info", stat);
        return ApiRoutes.Reply.ok(info);
    }

    /** IMUserSign for the signed-in user (or the device when signed out). */
    private ApiRoutes.Reply userSig(ApiRoutes.Call c) {
        String who = c.auth.userId != null ? c.auth.userId : c.param("device_token");
        JsonObject sig = new JsonObject();
        sig.addProperty("usersig", "standin-sig-" + Integer.toHexString(who.hashCode()));
        return ApiRoutes.Reply.ok(sig);
    }

    /** page, pagesize → UserTagList. */
    private ApiRoutes.Reply recTags(ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 12));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(REC_TAGS.length, page * size); i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag_id", i + 1);
            tag.addProperty("title", REC_TAGS[i]);
            list.add(tag);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** No music is offered: an empty page. */
    private ApiRoutes.Reply bgmList(ApiRoutes.Call c) {
        JsonObject data = new JsonObject();
        data.add("list", new JsonArray());
        return ApiRoutes.Reply.ok(data);
    }

    /** BgImageList: the anchor's own backgrounds (edit_background), no stock images. */
    private synchronized ApiRoutes.Reply bgImageList(ApiRoutes.Call c) {
        JsonArray own = new JsonArray();
        JsonElement saved = backgrounds.get(c.auth.userId);
        if (saved != null) own = saved.getAsJsonArray().deepCopy();
        JsonObject data = new JsonObject();
        data.add("list", new JsonArray());
        data.add("u_list", own);
        data.addProperty("count_limit", 10);
        data.addProperty("size_limit", 2048);
        return ApiRoutes.Reply.ok(data);
    }

    private final Map<String, JsonElement> backgrounds = new LinkedHashMap<>();

    /** EditBgImageForm {data:[{id?, title_image}]}: new images get an id, the list is the anchor's. */
    private synchronized ApiRoutes.Reply editBackground(ApiRoutes.Call c) {
        if (!c.body.has("data") || !c.body.get("data").isJsonArray()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "参数错误");
        JsonArray own = backgrounds.containsKey(c.auth.userId) ? backgrounds.get(c.auth.userId).getAsJsonArray() : new JsonArray();
        for (JsonElement e : c.body.getAsJsonArray("data")) {
            JsonObject image = e.getAsJsonObject().deepCopy();
            if (!image.has("id")) image.addProperty("id", 1000 + own.size());
            own.add(image);
        }
        backgrounds.put(c.auth.userId, own);
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** LiveThemeListData: no themes or effects are offered. */
    private ApiRoutes.Reply decoration(ApiRoutes.Call c) {
        JsonArray themes = new JsonArray();
        for (String[] t : THEMES) {
            JsonObject sticker = new JsonObject();
            sticker.addProperty("url", "{qnp}/live/theme/" + t[0] + "_lt.png");
            sticker.addProperty("w", 120);
            sticker.addProperty("h", 120);
            sticker.addProperty("type", "image");
            JsonObject elements = new JsonObject();
            elements.add("lt", sticker);
            JsonObject theme = new JsonObject();
            theme.addProperty("id", t[0]);
            theme.addProperty("title", t[1]);
            theme.addProperty("cover_img", "{qnp}/live/theme/" + t[0] + ".png");
            theme.add("elements", elements);
            themes.add(theme);
        }
        JsonArray effects = new JsonArray();
        for (String[] e : EFFECTS) {
            JsonObject effect = new JsonObject();
            effect.addProperty("id", Integer.parseInt(e[0]));
            effect.addProperty("title", e[1]);
            effect.addProperty("cover_img", "{qnp}/live/effect/" + e[0] + ".png");
            effect.addProperty("url", "{qnp}/live/effect/" + e[0] + ".svga");
            effect.addProperty("w", 750);
            effect.addProperty("h", 1334);
            effects.add(effect);
        }
        JsonObject data = new JsonObject();
        data.add("themes", themes);
        data.add("effects", effects);
        return ApiRoutes.Reply.ok(data);
    }

    // ── helpers ──────────────────────────────────────────────────────

    /** The room named by live_id if the caller is its anchor, else null. */
    private JsonObject ownRoom(ApiRoutes.Call c) {
        JsonObject room = rooms.get(c.param("live_id"));
        if (room == null || c.auth.userId == null || !BackendState.str(room, "anchor_id").equals(c.auth.userId)) return null;
        return room;
    }

    /** The StudioInfo fields of a room. */
    private static JsonObject studio(JsonObject room) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"live_id", "group_id", "room_id", "studio_type", "studio_cover", "studio_title",
                "studio_bgm_img", "studio_label", "heat_num", "rtmp_push_url", "flv_play_url", "hls_play_url",
                "rtmp_play_url", "share_url", "studio_elements"}) {
            if (room.has(key)) s.add(key, room.get(key));
        }
        return s;
    }
}
