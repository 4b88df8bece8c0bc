// Stand-in for the app's backend (config host, API host, resource hosts): the JSON API endpoints (POST bodies, {code, msg, data} envelope, tokens) that start-up, sign-in and home call.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The api host's endpoints, worked out from the app's Retrofit interfaces (data/api/UserApi.kt,
 * ContentApi.kt, CommentApi.kt), their forms and models, and the repositories calling them. Every
 * answer comes from {@link BackendState} and the request.
 *
 * Token rules (jobs.md §8.2): the token is the body's access_token (GET: the query's; else the
 * accessToken header). A token that is sent is always checked: past its time → 10010 (the app
 * refreshes through api/user/token), unknown or revoked → 10011 (the app signs out). Endpoints of a
 * signed-in user answer 10011 when no token is sent.
 */
public class ApiRoutes {

    /** One API call: the parsed body (or query for GET), the headers, the token check. */
    public static class Call {
        public final String path;
        public final JsonObject body;
        public final Map<String, String> headers;
        public final BackendState.Auth auth;

        Call(String path, JsonObject body, Map<String, String> headers, BackendState.Auth auth) {
            this.path = path;
            this.body = body;
            this.headers = headers;
            this.auth = auth;
        }

        String param(String key) {
            return BackendState.str(body, key);
        }

        int intParam(String key, int fallback) {
            return (int) BackendState.parseLong(param(key), fallback);
        }

        /** A number the app may send with a fraction, such as "30.0". */
        double numParam(String key, double fallback) {
            try {
                return Double.parseDouble(param(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** An envelope: {code, msg, data}. */
    public static class Reply {
        public final int code;
        public final String msg;
        public final JsonElement data;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public static Reply ok(JsonElement data) {
            return new Reply(BackendState.OK, "success", data);
        }

        public static Reply error(int code, String msg) {
            return new Reply(code, msg, null);
        }

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            o.add("data", data);
            return o;
        }
    }

    interface Endpoint {
        Reply handle(Call call);
    }

    private final BackendState state;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Map<String, Boolean> needsUser = new LinkedHashMap<>();

    public ApiRoutes(BackendState state) {
        this.state = state;
        // start-up
        add("api/app/install", false, this::install);
        // sign-in
        add("api/app/sendsms", false, this::sendSms);
        add("api/user/check_mobile", false, this::checkMobile);
        add("api/user/third_login", false, this::thirdLogin);
        add("api/user/third_login_bind", false, this::thirdLoginBind);
        add("api/user/mobile_login", false, this::mobileLogin);
        add("api/user/token", false, this::refreshToken);
        // the signed-in user
        add("api/user/profile", true, this::profile);
        add("api/user/edit_profile", true, this::editProfile);
        add("api/user/avatar", true, this::saveAvatar);
        add("api/user/sync", true, this::syncUser);
        add("api/user/check_nickname", false, this::checkNickname);
        add("api/app/get_module_unread", false, this::moduleUnread);
        // home
        add("api/recommend/get_home_page_zone_list", false, this::homeZones);
        add("api/recommend/get_recommend_content_list", false, this::recommendFeeds);
        add("api/recommend/get_zone_content_list", false, this::zoneFeeds);
        add("api/recommend/get_rec_abtest", false, this::recAbTest);
        add("api/banner/get_banner_list", false, this::banners);
        add("api/emoji_package/get_emoji_package_list", false, this::emojiPackages);
        // later screens: each area's endpoints, in its own file
        ReadRoutes.register(this, state);
        CreationRoutes.register(this, state);
        LiveHostRoutes.register(this, state);
        LiveRoutes.register(this, state);
        ReadV3Routes.register(this, state);
        MiscRoutes.register(this, state);
        UserSpaceRoutes.register(this, state);
        HomeRoutes.register(this, state);
    }

    void add(String path, boolean userOnly, Endpoint endpoint) {
        endpoints.put(path.toLowerCase(Locale.ROOT), endpoint);
        needsUser.put(path.toLowerCase(Locale.ROOT), userOnly);
    }

    public boolean knows(String path) {
        return endpoints.containsKey(path.toLowerCase(Locale.ROOT));
    }

    /** Answers a call to a known path (see {@link #knows}). */
    public Reply handle(Call call) {
        String key = call.path.toLowerCase(Locale.ROOT);
        if (!call.auth.ok()) return Reply.error(call.auth.code, call.auth.msg);
        if (needsUser.get(key) && call.auth.userId == null) {
            return Reply.error(BackendState.NOT_LOGGED_IN, "请先登录");
        }
        return endpoints.get(key).handle(call);
    }

    // ── start-up ─────────────────────────────────────────────────────

    /** InstallForm (device_token, timestamp, nonce, dreampix_device_id) → InstallResult {guest_id}. */
    private Reply install(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("guest_id", state.install(c.body));
        return Reply.ok(data);
    }

    // ── sign-in ──────────────────────────────────────────────────────

    /** SendSMSForm (mobile, device): keeps a code for the number; the code is only logged. */
    private Reply sendSms(Call c) {
        String mobile = c.param("mobile");
        if (!mobile.matches("\\+?[0-9]{5,15}")) return Reply.error(BackendState.BAD_PARAM, "手机号格式错误");
        String code = state.sendSmsCode(mobile);
        BackendServer.log("SMS code for " + mobile + ": " + code);
        return Reply.ok(new JsonObject());
    }

    /** CheckMobileForm (mobile) → CheckMobileData {is_registered}. */
    private Reply checkMobile(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("is_registered", state.isRegistered(c.param("mobile")) ? 1 : 0);
        return Reply.ok(data);
    }

    private String smsCode(Call c) {
        for (String key : new String[]{"smscode", "sms_code", "code", "verify_code"}) {
            if (!c.param(key).isEmpty()) return c.param(key);
        }
        return "";
    }

    /** Sign-in by mobile and any code sent to it: the user (registered on first sign-in) and a token pair. */
    private Reply mobileLogin(Call c) {
        String mobile = c.param("mobile");
        if (mobile.isEmpty()) return Reply.error(BackendState.BAD_PARAM, "请输入手机号");
        if (!state.checkSmsCode(mobile, smsCode(c))) return Reply.error(BackendState.SMS_CODE_WRONG, "验证码错误");
        String userId = state.userForMobile(mobile, c.body);
        return Reply.ok(state.issueToken(userId));
    }

    /**
     * ThirdLoginForm (type, open_id, nickname, avatar, sex, ...) → TokenResult. An account bound to a
     * user signs in (is_bind 1); an unbound one answers is_bind 0 and no token, and the app asks for a
     * mobile (third_login_bind). A body with mobile + code is a sign-in by SMS code.
     */
    private Reply thirdLogin(Call c) {
        if (!c.param("mobile").isEmpty() && c.param("open_id").isEmpty()) return mobileLogin(c);
        String openId = c.param("open_id");
        if (openId.isEmpty()) return Reply.error(BackendState.BAD_PARAM, "缺少open_id");
        String userId = state.userForOpenId(c.param("type"), openId);
        if (userId != null) return Reply.ok(state.issueToken(userId));
        JsonObject data = new JsonObject();
        data.addProperty("access_token", "");
        data.addProperty("refresh_token", "");
        data.addProperty("expires_in", 0);
        data.addProperty("is_bind", 0);
        data.addProperty("uid", "");
        return Reply.ok(data);
    }

    /** ThirdBindForm (mobile, smscode, type, open_id, nickname, avatar, ...) → TokenResult of the mobile's user. */
    private Reply thirdLoginBind(Call c) {
        String mobile = c.param("mobile");
        if (mobile.isEmpty() || c.param("open_id").isEmpty()) return Reply.error(BackendState.BAD_PARAM, "参数错误");
        if (!state.checkSmsCode(mobile, smsCode(c))) return Reply.error(BackendState.SMS_CODE_WRONG, "验证码错误");
        String userId = state.userForMobile(mobile, c.body);
        state.bindOpenId(c.param("type"), c.param("open_id"), userId);
        return Reply.ok(state.issueToken(userId));
    }

    /** TokenForm (refresh_token) → a new TokenResult; a dead refresh token → 10113. */
    private Reply refreshToken(Call c) {
        JsonObject token = state.refresh(c.param("refresh_token"));
        if (token == null) return Reply.error(BackendState.REFRESH_TOKEN_INVALID, "登录已失效，请重新登录");
        return Reply.ok(token);
    }

    // ── the signed-in user ───────────────────────────────────────────

    /** AccessTokenForm → UserProfile of the token's user. */
    private Reply profile(Call c) {
        return Reply.ok(state.profile(c.auth.userId, c.auth.userId));
    }

    /** UserProfileEditForm (nickname, sex, birthday, province, city, signature). */
    private Reply editProfile(Call c) {
        String nickname = c.param("nickname");
        if (!nickname.isEmpty() && state.nicknameTaken(nickname, c.auth.userId)) {
            return Reply.error(BackendState.BAD_PARAM, "昵称已被使用");
        }
        state.editProfile(c.auth.userId, c.body);
        return Reply.ok(new JsonObject());
    }

    /** (avatar: the key the picture was uploaded under) → the user's avatar, at the public media host. */
    private Reply saveAvatar(Call c) {
        String key = c.param("avatar");
        JsonObject form = new JsonObject();
        form.addProperty("avatar", "{qnp}/" + key.replaceFirst("^/+", ""));
        state.editProfile(c.auth.userId, form);
        return Reply.ok(new JsonObject());
    }

    /** UserSyncForm (device_brand, device_token, device_type, device_model, location, ...): kept per user. */
    private Reply syncUser(Call c) {
        state.syncDevice(c.auth.userId, c.body);
        return Reply.ok(new JsonObject());
    }

    /** nickname → CheckNicknameData {is_used}. */
    private Reply checkNickname(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("is_used", state.nicknameTaken(c.param("nickname"), c.auth.userId == null ? "" : c.auth.userId) ? 1 : 0);
        return Reply.ok(data);
    }

    /** AccessTokenForm → UnReadModule {unread (a guest's: none), flow_window_activity (HomeRoutes)}. */
    private Reply moduleUnread(Call c) {
        JsonObject data = new JsonObject();
        data.add("unread", c.auth.userId == null ? null : state.unread(c.auth.userId));
        data.add("flow_window_activity", HomeRoutes.floatWindow(state));
        return Reply.ok(data);
    }

    // ── home ─────────────────────────────────────────────────────────

    /** {} → ListData<FeedCateData> (zone_id, title, scence_info, zone_type, jump_url). */
    private Reply homeZones(Call c) {
        JsonObject data = new JsonObject();
        data.add("list", toArray(state.zones()));
        data.addProperty("act_id", "act_home_zone");
        data.addProperty("scence_id", "2001");
        return Reply.ok(data);
    }

    /** page, pagesize, app_key, scene_id, device_token → FeedListData of every work. */
    private Reply recommendFeeds(Call c) {
        return Reply.ok(feedPage(state.feed(null, c.auth.userId), c, "act_rec"));
    }

    /** zone_id, page, pagesize, ... → FeedListData of the zone's works. */
    private Reply zoneFeeds(Call c) {
        String zoneId = c.param("zone_id");
        if (!state.hasZone(zoneId)) return Reply.error(BackendState.NOT_FOUND, "分区不存在");
        List<JsonObject> all = "-1".equals(zoneId) ? state.feed(null, c.auth.userId) : state.feed(zoneId, c.auth.userId);
        return Reply.ok(feedPage(all, c, "act_zone_" + zoneId));
    }

    private JsonObject feedPage(List<JsonObject> all, Call c, String actId) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 10));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonObject data = new JsonObject();
        data.add("list", toArray(all.subList(from, to)));
        data.addProperty("page", page);
        data.addProperty("act_id", actId);
        JsonObject tag = new JsonObject();
        tag.addProperty("act_id", actId);
        tag.addProperty("show_tag_type", 0);
        data.add("tag_show_info", tag);
        return data;
    }

    /** scene_id → RecAbTestData. */
    private Reply recAbTest(Call c) {
        return Reply.ok(state.recAbTest());
    }

    /** type (1 gift, 2 charge, 4 home feed) → ListData<BannerData>. */
    private Reply banners(Call c) {
        JsonObject data = new JsonObject();
        data.add("list", toArray(state.banners(c.param("type"))));
        data.addProperty("act_id", "act_banner");
        data.addProperty("scence_id", "2001");
        return Reply.ok(data);
    }

    /** last_time (seconds; 0 = all), version → EmojiPackageList {list, server_time}. */
    private Reply emojiPackages(Call c) {
        JsonObject data = new JsonObject();
        data.add("list", toArray(state.emojiPackagesSince(BackendState.parseLong(c.param("last_time"), 0))));
        data.addProperty("server_time", BackendState.nowSeconds());
        return Reply.ok(data);
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }
}
