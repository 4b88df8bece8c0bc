// Stand-in for the app's backend: the user space, relation and user-tag endpoints (api/user_home_page/*, api/user/follow*, the follow / fans lists, api/user_tag/*, the user's resources).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of the user's space (ui/userspace), the follow / fans lists (ui/relation) and the
 * tag setting (ui/profile/tag), worked out from data/api/UserApi.kt, UserSpaceApi.kt, LiveApi.kt and
 * the repositories calling them. Users and follows live in {@link BackendState}; the tags each
 * user set and the lemons each user gave are kept here.
 */
public final class UserSpaceRoutes {

    private final BackendState state;
    private final Map<String, List<String>> tags = new LinkedHashMap<>();     // user_id -> tag titles
    private final List<String[]> lemonGives = new ArrayList<>();              // {user_id, obj_id}
    private int nextTagId = 1;
    private final Map<String, Integer> tagIds = new LinkedHashMap<>();        // title -> tag_id

    private static final String[] RECOMMENDED_TAGS = {"画手", "配音", "二次元", "漫画", "沙雕", "萌宠", "游戏", "音乐"};
    private static final String[] DISABLED_WORDS = {"admin", "官方"};

    private UserSpaceRoutes(BackendState state) {
        this.state = state;
    }

    public static void register(ApiRoutes routes, BackendState state) {
        UserSpaceRoutes r = new UserSpaceRoutes(state);
        // user space
        routes.add("api/user_home_page/get_user_home_page_info", false, r::homePageInfo);
        routes.add("api/user_home_page/get_user_work_list", false, r::workList);
        routes.add("api/user_home_page/get_user_give_lemon_list", false, r::giveLemonList);
        routes.add("api/user_lemon/give_object_lemon", true, r::giveLemon);
        routes.add("api/user_res/get_user_res_info", true, r::userRes);
        // relations
        routes.add("api/user/follow", true, r::follow);
        routes.add("api/user/follow_remove", true, r::unfollow);
        routes.add("api/user/get_follow_list", false, r::followList);
        routes.add("api/user/get_fans_list", false, r::fansList);
        routes.add("api/live_broadcast/check_anchor_online_info", false, r::anchorOnline);
        // tags
        routes.add("api/user_tag/get_user_tag_list", true, r::userTags);
        routes.add("api/user_tag/get_recommend_tag_list", false, r::recommendTags);
        routes.add("api/user_tag/check_disabled_word", false, r::checkDisabledWord);
        routes.add("api/user_tag/add_user_tag", true, r::addUserTag);
        // profile edit and the More screen
        routes.add("api/user/check_nickname_disabled_word", false, r::checkDisabledWord);
        routes.add("api/live_broadcast/get_apply_anchor_switch_info", false, r::anchorApplyInfo);
    }

    /** The user_id of the request, or the signed-in user when it is blank. */
    private String targetUser(ApiRoutes.Call c) {
        String id = c.param("user_id");
        return id.isEmpty() && c.auth.userId != null ? c.auth.userId : id;
    }

    // ── user space ───────────────────────────────────────────────────

    /** user_id → SpaceInfo: the profile (is_follow for the viewer) with lemon counts, anchor info, tags. */
    private ApiRoutes.Reply homePageInfo(ApiRoutes.Call c) {
        String userId = targetUser(c);
        JsonObject p = state.profile(userId, c.auth.userId);
        if (p == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "用户不存在");
        int received = 0;
        for (JsonObject w : works(userId, c.auth.userId)) received += w.has("lemon_num") ? w.get("lemon_num").getAsInt() : 0;
        int given = 0;
        synchronized (this) {
            for (String[] g : lemonGives) if (g[0].equals(userId)) given++;
        }
        p.addProperty("receive_lemon_num", received);
        p.addProperty("give_lemon_num", given);
        if (p.has("is_live_anchor") && p.get("is_live_anchor").getAsInt() == 1) {
            p.add("anchor_info", liveStatus(userId));
        }
        p.add("tag_list", tagList(userId));
        return ApiRoutes.Reply.ok(p);
    }

    /** user_id, page, pagesize → a bare list of the user's works, newest first. */
    private ApiRoutes.Reply workList(ApiRoutes.Call c) {
        return ApiRoutes.Reply.ok(page(works(targetUser(c), c.auth.userId), c));
    }

    /** user_id, page, pagesize → FeedListData of the works the user gave lemons to. */
    private ApiRoutes.Reply giveLemonList(ApiRoutes.Call c) {
        String userId = targetUser(c);
        List<String> ids = new ArrayList<>();
        synchronized (this) {
            for (String[] g : lemonGives) if (g[0].equals(userId)) ids.add(0, g[1]);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : state.feed(null, c.auth.userId)) if (ids.contains(BackendState.str(w, "obj_id"))) list.add(w);
        JsonObject data = new JsonObject();
        data.add("list", page(list, c));
        data.addProperty("act_id", "act_lemon_" + userId);
        return ApiRoutes.Reply.ok(data);
    }

    /** LemonForm (obj_type, obj_id, lemon_num): the signed-in user gives the work lemons; it shows in their lemon list. */
    private ApiRoutes.Reply giveLemon(ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        if (!state.addLemons(objId, Math.max(1, c.intParam("lemon_num", 1)))) {
            return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        }
        synchronized (this) {
            lemonGives.add(new String[]{c.auth.userId, objId});
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /**
     * AccessTokenForm → UserRes: the user's balances (their wallet records: res_type 1 copper, 2 silver,
     * 3 gold) and the two withdraw switches, gold (the wallet page) and copper, open with their pages;
     * the income switches stay closed.
     */
    private ApiRoutes.Reply userRes(ApiRoutes.Call c) {
        JsonObject info = new JsonObject();
        info.addProperty("copper", MiscRoutes.balance(state, c.auth.userId, 1));
        info.addProperty("silver", MiscRoutes.balance(state, c.auth.userId, 2));
        info.addProperty("gold", MiscRoutes.balance(state, c.auth.userId, 3));
        JsonObject data = new JsonObject();
        data.add("user_res_info", info);
        data.addProperty("lemon_res_desc", state.lemonRule());
        data.add("withdrawal_switch", withdrawSwitch("{qnp}/wallet/index.html", "gold_rmb_rate", 10, "10"));
        data.add("copper_withdrawal_switch", withdrawSwitch("{qnp}/wallet/index.html?res=copper", "copper_rmb_rate", 100, "1"));
        return ApiRoutes.Reply.ok(data);
    }

    private static JsonObject withdrawSwitch(String jumpUrl, String rateKey, int rate, String minRmb) {
        JsonObject s = new JsonObject();
        s.addProperty("status", 1);
        s.addProperty("jump_url", jumpUrl);
        s.addProperty(rateKey, rate);
        s.addProperty("withdraw_rmb_min", minRmb);
        return s;
    }

    private List<JsonObject> works(String authorId, String viewerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : state.feed(null, viewerId)) if (BackendState.str(w, "author_id").equals(authorId)) list.add(w);
        return list;
    }

    // ── relations ────────────────────────────────────────────────────

    /** user_id → the signed-in user follows that user. */
    private ApiRoutes.Reply follow(ApiRoutes.Call c) {
        String followId = c.param("user_id");
        if (state.user(followId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "用户不存在");
        if (followId.equals(c.auth.userId)) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "不能关注自己");
        state.follow(c.auth.userId, followId);
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** user_id → the signed-in user stops following that user. */
    private ApiRoutes.Reply unfollow(ApiRoutes.Call c) {
        state.unfollow(c.auth.userId, c.param("user_id"));
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** user_id, page, pagesize → ListData<AnchorUser> of the users that user follows. */
    private ApiRoutes.Reply followList(ApiRoutes.Call c) {
        return ApiRoutes.Reply.ok(userList(state.followIds(targetUser(c)), c, "act_follow"));
    }

    /** user_id, page, pagesize → ListData<AnchorUser> of that user's fans. */
    private ApiRoutes.Reply fansList(ApiRoutes.Call c) {
        return ApiRoutes.Reply.ok(userList(state.fanIds(targetUser(c)), c, "act_fans"));
    }

    private JsonObject userList(List<String> ids, ApiRoutes.Call c, String actId) {
        List<JsonObject> users = new ArrayList<>();
        for (String id : ids) {
            JsonObject p = state.profile(id, c.auth.userId);
            if (p != null) users.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("list", page(users, c));
        data.addProperty("act_id", actId);
        data.addProperty("scence_id", "");
        return data;
    }

    /** user_id (ids joined by commas) → {id: UserLiveStatus} for the live anchors among them: on air with the live_id of their room. */
    private ApiRoutes.Reply anchorOnline(ApiRoutes.Call c) {
        JsonObject data = new JsonObject();
        for (String id : c.param("user_id").split(",")) {
            JsonObject u = state.user(id.trim());
            if (u != null && u.has("is_live_anchor") && u.get("is_live_anchor").getAsInt() == 1) {
                data.add(id.trim(), liveStatus(id.trim()));
            }
        }
        return ApiRoutes.Reply.ok(data);
    }

    private JsonObject liveStatus(String userId) {
        String liveId = LiveRoutes.of(state).roomOnAir(userId);
        if (liveId.isEmpty()) {
            for (JsonObject room : LiveHostRoutes.of(state).roomsOf(userId)) {
                if (room.get("is_online").getAsInt() == LiveHostRoutes.ONLINE) liveId = BackendState.str(room, "live_id");
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("is_online", liveId.isEmpty() ? 0 : 1);
        s.addProperty("live_id", liveId);
        return s;
    }

    // ── tags ─────────────────────────────────────────────────────────

    /** AccessTokenForm → UserTagList of the signed-in user's tags. */
    private ApiRoutes.Reply userTags(ApiRoutes.Call c) {
        JsonObject data = new JsonObject();
        data.add("list", tagList(c.auth.userId));
        return ApiRoutes.Reply.ok(data);
    }

    /** page, pagesize → UserTagList: a page of the recommended tags (pages wrap round). */
    private ApiRoutes.Reply recommendTags(ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 10));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(size, RECOMMENDED_TAGS.length); i++) {
            list.add(tag(RECOMMENDED_TAGS[((page - 1) * size + i) % RECOMMENDED_TAGS.length]));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** title → TagStatus {status}: false when the title holds a disabled word. */
    private ApiRoutes.Reply checkDisabledWord(ApiRoutes.Call c) {
        String text = c.param("title");
        boolean allowed = true;
        for (String w : DISABLED_WORDS) if (text.toLowerCase().contains(w)) allowed = false;
        JsonObject data = new JsonObject();
        data.addProperty("status", allowed);
        return ApiRoutes.Reply.ok(data);
    }

    /** tags (titles joined by commas) → true: they replace the signed-in user's tags. */
    private ApiRoutes.Reply addUserTag(ApiRoutes.Call c) {
        List<String> list = new ArrayList<>();
        for (String t : c.param("tags").split(",")) if (!t.trim().isEmpty() && !list.contains(t.trim())) list.add(t.trim());
        synchronized (this) {
            tags.put(c.auth.userId, list);
        }
        return new ApiRoutes.Reply(BackendState.OK, "success", new com.google.gson.JsonPrimitive(true));
    }

    private synchronized JsonArray tagList(String userId) {
        JsonArray a = new JsonArray();
        List<String> list = tags.get(userId);
        if (list != null) for (String t : list) a.add(tag(t));
        return a;
    }

    private synchronized JsonObject tag(String title) {
        if (!tagIds.containsKey(title)) tagIds.put(title, nextTagId++);
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("tag_id", tagIds.get(title));
        return t;
    }

    private static JsonArray page(List<JsonObject> all, ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonArray a = new JsonArray();
        for (JsonElement e : all.subList(from, to)) a.add(e);
        return a;
    }

    /**
     * → AnchorApplyInfo: the application entry is offered (status 1) to a signed-in user who is not
     * an anchor yet, with the state of the user's application (kept under "anchor_apply"); anchors
     * get status 2, signed-out callers 0.
     */
    private ApiRoutes.Reply anchorApplyInfo(ApiRoutes.Call c) {
        JsonObject data = new JsonObject();
        int status = 0;
        String review = "";
        if (c.auth.userId != null) {
            synchronized (state) {
                JsonObject u = state.user(c.auth.userId);
                boolean anchor = u != null && u.has("is_live_anchor") && u.get("is_live_anchor").getAsInt() == 1;
                status = anchor ? 2 : 1;
                review = "未申请";
                for (JsonObject a : state.records("anchor_apply")) {
                    if (c.auth.userId.equals(BackendState.str(a, "user_id"))) review = "审核中";
                }
            }
        }
        data.addProperty("status", status);
        data.addProperty("title", "申请成为主播");
        data.addProperty("review_status_name", review);
        data.addProperty("jump_url", status == 1 ? "https://h5.standin.local/anchor/apply?uid=" + c.auth.userId : "");
        data.addProperty("unread", 0);
        return ApiRoutes.Reply.ok(data);
    }
}
