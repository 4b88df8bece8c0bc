// Stand-in for the app's backend (API host): the endpoints of the smaller screens — feedback and its official replies, the app's switch config, report, claim, wallet records and balances, the Alipay binding request.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback (api/app/feedback, FeedbackForm), reports (api/report/*, ReportForm / ReportReasonList),
 * authorship claims (api/apply_work/*, ClaimForm / ClaimRecordInfo / ClaimListData). What is sent is
 * kept in {@link BackendState#records} under "feedback", "report" and "claim" (seeded below); wallet
 * records (api/user_res/get_user_res_record_list, ListData of UserIORecord) under "wallet".
 */
public final class MiscRoutes {

    /** Report reasons (reason_id → title) by obj_type; types without their own list use type 0's. */
    private static final Map<Integer, Map<Integer, String>> REASONS = new LinkedHashMap<>();

    static {
        Map<Integer, String> works = new LinkedHashMap<>();
        works.put(1, "色情低俗");
        works.put(2, "政治敏感");
        works.put(3, "抄袭盗用");
        works.put(4, "广告营销");
        works.put(5, "其他");
        REASONS.put(0, works);
        Map<Integer, String> live = new LinkedHashMap<>();
        live.put(11, "直播内容违规");
        live.put(12, "主播言行不当");
        live.put(5, "其他");
        REASONS.put(15, live);
    }

    private MiscRoutes() {
    }

    public static void register(ApiRoutes routes, BackendState state) {
        routes.add("api/app/feedback", false, call -> feedback(state, call));
        synchronized (state) {
            if (state.records("feedback").isEmpty()) state.records("feedback").add(seedFeedback());
        }
        routes.add("api/app/get_feedback_status", true, call -> feedbackStatus(state, call));
        routes.add("api/app/get_app_config", false, MiscRoutes::appConfig);
        routes.add("api/app/get_feedback_reply_list", true, call -> feedbackReplies(state, call));
        routes.add("api/report/get_report_reason_list", false, MiscRoutes::reportReasons);
        routes.add("api/report/report_object", true, call -> report(state, call));
        synchronized (state) {
            if (state.records("claim").isEmpty()) state.records("claim").addAll(seedClaims());
        }
        routes.add("api/apply_work/get_obj_apply_info", true, call -> claimOfWork(state, call));
        routes.add("api/apply_work/check_obj_chuman_number", true, call -> checkChumanNumber(state, call));
        routes.add("api/apply_work/apply_work", true, call -> applyWork(state, call));
        routes.add("api/apply_work/get_apply_work_log_list", true, call -> claimList(state, call));
        routes.add("api/apply_work/get_apply_log_info", true, call -> claimInfo(state, call));
        synchronized (state) {
            if (state.records("wallet").isEmpty()) state.records("wallet").addAll(seedWallet());
        }
        routes.add("api/user_res/get_user_res_record_list", true, call -> walletRecords(state, call));
        routes.add("api/user_alipay_count/get_alipay_auth_login_sign", true, call -> alipayAuthSign(state, call));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<Integer, String> reasonsOf(int type) {
        return REASONS.containsKey(type) ? REASONS.get(type) : REASONS.get(0);
    }

    /** FeedbackForm (access_token optional, star, content): kept with the sender, if signed in. */
    private static ApiRoutes.Reply feedback(BackendState state, ApiRoutes.Call c) {
        int star = c.intParam("star", 0);
        String content = c.param("content");
        if (star < 0 || star > 5) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "评分错误");
        if (star == 0 && content.trim().isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "请输入反馈内容");
        JsonObject f = new JsonObject();
        f.addProperty("user_id", c.auth.userId == null ? "" : c.auth.userId);
        f.addProperty("star", star);
        f.addProperty("content", content);
        f.addProperty("ctime", now());
        synchronized (state) {
            state.records("feedback").add(f);
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** → AppConfig: the ChuMan sign-in switch with its web page (files/chuman/auth.html), the notification guide off. */
    private static ApiRoutes.Reply appConfig(ApiRoutes.Call c) {
        JsonObject chuman = new JsonObject();
        chuman.addProperty("status", 1);
        chuman.addProperty("jump_url", "{qnp}/chuman/auth.html");
        JsonObject guide = new JsonObject();
        guide.addProperty("status", 0);
        JsonObject data = new JsonObject();
        data.add("chuman_login_switch", chuman);
        data.add("notify_open_guide_switch", guide);
        return ApiRoutes.Reply.ok(data);
    }

    /** Seed: user 10001 (Amber) sent feedback that has an official reply, not yet read. */
    private static JsonObject seedFeedback() {
        JsonObject f = new JsonObject();
        f.addProperty("user_id", "10001");
        f.addProperty("star", 3);
        f.addProperty("content", "The editor closes when I add music");
        f.addProperty("ctime", 1765900600L);
        f.addProperty("reply_content", "Thanks, this is fixed in the next version");
        f.addProperty("reply_time", 1765900700L);
        f.addProperty("reply_read", false);
        return f;
    }

    private static List<JsonObject> repliedFeedback(BackendState state, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : state.records("feedback")) {
            if (BackendState.str(f, "user_id").equals(userId) && f.has("reply_content")) out.add(f);
        }
        return out;
    }

    /** AccessTokenForm → FeedbackStatus: the unread official replies and the in-app address of the reply page. */
    private static ApiRoutes.Reply feedbackStatus(BackendState state, ApiRoutes.Call c) {
        int replies;
        int unread = 0;
        synchronized (state) {
            List<JsonObject> replied = repliedFeedback(state, c.auth.userId);
            replies = replied.size();
            for (JsonObject f : replied) if (!f.get("reply_read").getAsBoolean()) unread++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", "意见反馈");
        data.addProperty("desc", unread > 0 ? "官方回复了你的反馈" : "");
        data.addProperty("official_reply_status", replies > 0 ? 1 : 0);
        data.addProperty("unread", unread);
        data.addProperty("jump_url", replies > 0 ? "inter://feedback/reply" : "");
        return ApiRoutes.Reply.ok(data);
    }

    /** (page, pagesize) → ListData of FeedbackReply: the official replies to the user's feedback, newest first; listed replies count as read. */
    private static ApiRoutes.Reply feedbackReplies(BackendState state, ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<JsonObject> replied = repliedFeedback(state, c.auth.userId);
            replied.sort((a, b) -> Long.compare(b.get("reply_time").getAsLong(), a.get("reply_time").getAsLong()));
            for (int i = (page - 1) * size; i < Math.min(replied.size(), page * size); i++) {
                JsonObject f = replied.get(i);
                f.addProperty("reply_read", true);
                JsonObject r = new JsonObject();
                r.addProperty("feedback_content", BackendState.str(f, "content"));
                r.addProperty("feedback_time", BackendState.str(f, "ctime"));
                r.addProperty("official_icon", "{qnp}/share/icon.png");
                r.addProperty("official_name", "官方客服");
                r.addProperty("reply_content", BackendState.str(f, "reply_content"));
                r.addProperty("reply_time", BackendState.str(f, "reply_time"));
                list.add(r);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** (type, page, pagesize) → ReportReasonList {list: [{reason_id, title}]}. */
    private static ApiRoutes.Reply reportReasons(ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        List<Map.Entry<Integer, String>> all = new ArrayList<>(reasonsOf(c.intParam("type", 0)).entrySet());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject r = new JsonObject();
            r.addProperty("reason_id", all.get(i).getKey());
            r.addProperty("title", all.get(i).getValue());
            list.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** ReportForm (obj_type, obj_id, reason_id: comma-joined ids of the type's reasons): kept with the reporter. */
    private static ApiRoutes.Reply report(BackendState state, ApiRoutes.Call c) {
        int type = c.intParam("obj_type", 0);
        String objId = c.param("obj_id");
        String reasonIds = c.param("reason_id");
        if (objId.isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "举报对象不存在");
        if (reasonIds.isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "请选择举报原因");
        Map<Integer, String> reasons = reasonsOf(type);
        for (String id : reasonIds.split(",")) {
            if (!reasons.containsKey((int) BackendState.parseLong(id.trim(), -1))) {
                return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "举报原因错误");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("user_id", c.auth.userId);
        r.addProperty("obj_type", type);
        r.addProperty("obj_id", objId);
        r.addProperty("reason_id", reasonIds);
        r.addProperty("ctime", now());
        synchronized (state) {
            state.records("report").add(r);
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    // ── claims ───────────────────────────────────────────────────────

    /** Claims a user may make on one work. */
    private static final int CLAIM_TIMES = 3;

    /** Seed: user 10002 (Bolt) claimed work 20001 and was turned down once. */
    private static List<JsonObject> seedClaims() {
        List<JsonObject> seed = new ArrayList<>();
        JsonObject c = new JsonObject();
        c.addProperty("log_id", "30001");
        c.addProperty("user_id", "10002");
        c.addProperty("obj_id", "20001");
        c.addProperty("obj_type", 4);
        c.addProperty("chuman_number", "880002");
        c.addProperty("chuman_acount", "Bolt");
        c.addProperty("share_url", "https://example.com/share/20001");
        c.addProperty("qq", "100002");
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("u", "claim/30001.png");
        image.addProperty("w", 32);
        image.addProperty("h", 24);
        images.add(image);
        c.add("img_list_obj", images);
        c.addProperty("desc", "Drafts of the first page");
        c.addProperty("status", 2);
        c.addProperty("reject_desc", "截图无法证明原创");
        c.addProperty("ctime", 1765900500L);
        seed.add(c);
        return seed;
    }

    private static List<JsonObject> claimsOf(BackendState state, String userId, String objId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : state.records("claim")) {
            if (BackendState.str(c, "user_id").equals(userId)
                    && (objId == null || BackendState.str(c, "obj_id").equals(objId))) out.add(c);
        }
        return out;
    }

    /** ClaimRecord of a stored claim: its form, state, and the tries left on its work. */
    private static JsonObject claimRecord(BackendState state, JsonObject c) {
        int used = claimsOf(state, BackendState.str(c, "user_id"), BackendState.str(c, "obj_id")).size();
        JsonObject r = new JsonObject();
        for (String key : new String[]{"chuman_number", "chuman_acount", "share_url", "qq", "desc", "reject_desc", "obj_id"}) {
            r.addProperty(key, BackendState.str(c, key));
        }
        JsonArray images = new JsonArray();
        for (com.google.gson.JsonElement e : c.getAsJsonArray("img_list_obj")) {
            JsonObject i = e.getAsJsonObject();
            JsonObject image = new JsonObject();
            image.addProperty("url", "{qnp}/" + BackendState.str(i, "u"));
            image.addProperty("max_width", i.has("w") ? i.get("w").getAsInt() : 0);
            image.addProperty("max_height", i.has("h") ? i.get("h").getAsInt() : 0);
            images.add(image);
        }
        r.add("img_list", images);
        r.addProperty("status", c.get("status").getAsInt());
        r.addProperty("left_times", Math.max(0, CLAIM_TIMES - used));
        r.addProperty("standard_times", CLAIM_TIMES);
        r.addProperty("obj_type", c.get("obj_type").getAsInt());
        JsonObject work = state.work(BackendState.str(c, "obj_id"));
        r.addProperty("robot_user_id", work == null ? "" : BackendState.str(work, "author_id"));
        return r;
    }

    private static ApiRoutes.Reply claimInfoReply(BackendState state, JsonObject claim) {
        JsonObject data = new JsonObject();
        JsonObject info = claimRecord(state, claim);
        // 1 while the user may still claim another's work: no claim yet, or the last one turned down with tries left.
        int status = claim.get("status").getAsInt();
        boolean own = BackendState.str(info, "robot_user_id").equals(BackendState.str(claim, "user_id"));
        data.addProperty("apply_work_status", !own && (status == -1 || status == 2 && info.get("left_times").getAsInt() > 0) ? 1 : 0);
        data.add("info", info);
        return ApiRoutes.Reply.ok(data);
    }

    /** (obj_id, obj_type) → ClaimRecordInfo of the user's latest claim on the work (status -1 and all tries left when none) and whether they may claim it. */
    private static ApiRoutes.Reply claimOfWork(BackendState state, ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        synchronized (state) {
            if (state.work(objId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
            List<JsonObject> mine = claimsOf(state, c.auth.userId, objId);
            if (!mine.isEmpty()) return claimInfoReply(state, mine.get(mine.size() - 1));
            JsonObject none = new JsonObject();
            none.addProperty("user_id", c.auth.userId);
            none.addProperty("obj_id", objId);
            none.addProperty("obj_type", c.intParam("obj_type", 0));
            none.add("img_list_obj", new JsonArray());
            none.addProperty("status", -1);
            return claimInfoReply(state, none);
        }
    }

    /** (chuman_number, obj_id, obj_type) → {status: 1} when the number is the signed-in user's own. */
    private static ApiRoutes.Reply checkChumanNumber(BackendState state, ApiRoutes.Call c) {
        JsonObject data = new JsonObject();
        synchronized (state) {
            String own = BackendState.str(state.user(c.auth.userId), "show_id");
            data.addProperty("status", !own.isEmpty() && own.equals(c.param("chuman_number")) ? 1 : 0);
        }
        return ApiRoutes.Reply.ok(data);
    }

    /** ClaimForm → a new pending claim; refused while one is pending, after the last try, or with a wrong number. */
    private static ApiRoutes.Reply applyWork(BackendState state, ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        synchronized (state) {
            if (state.work(objId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
            String own = BackendState.str(state.user(c.auth.userId), "show_id");
            if (!own.equals(c.param("chuman_number"))) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "输入的触漫号非原创者的触漫号");
            if (c.param("share_url").isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "请输入分享链接");
            if (!c.body.has("img_list_obj") || !c.body.get("img_list_obj").isJsonArray()
                    || c.body.getAsJsonArray("img_list_obj").size() == 0) {
                return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "请上传截图");
            }
            List<JsonObject> mine = claimsOf(state, c.auth.userId, objId);
            for (JsonObject m : mine) {
                if (m.get("status").getAsInt() == 0) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "认领审核中");
            }
            if (mine.size() >= CLAIM_TIMES) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "认领次数已用完");
            JsonObject claim = new JsonObject();
            claim.addProperty("log_id", String.valueOf(30001 + state.records("claim").size()));
            claim.addProperty("user_id", c.auth.userId);
            claim.addProperty("obj_id", objId);
            claim.addProperty("obj_type", c.intParam("obj_type", 0));
            for (String key : new String[]{"chuman_number", "chuman_acount", "share_url", "qq", "desc"}) {
                claim.addProperty(key, c.param(key));
            }
            claim.add("img_list_obj", c.body.getAsJsonArray("img_list_obj"));
            claim.addProperty("status", 0);
            claim.addProperty("reject_desc", "");
            claim.addProperty("ctime", now());
            state.records("claim").add(claim);
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** (page, pagesize) → ClaimListData: the user's claims, newest first. */
    private static ApiRoutes.Reply claimList(BackendState state, ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<JsonObject> mine = claimsOf(state, c.auth.userId, null);
            java.util.Collections.reverse(mine);
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                JsonObject m = mine.get(i);
                JsonObject work = state.work(BackendState.str(m, "obj_id"));
                JsonObject item = new JsonObject();
                item.addProperty("log_id", BackendState.str(m, "log_id"));
                item.addProperty("log_des", "认领《" + (work == null ? "" : BackendState.str(work, "title")) + "》");
                item.addProperty("status", m.get("status").getAsInt());
                item.addProperty("create_time", m.get("ctime").getAsLong());
                item.addProperty("obj_id", BackendState.str(m, "obj_id"));
                item.addProperty("obj_type", m.get("obj_type").getAsInt());
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** (log_id) → ClaimRecordInfo of one of the user's claims. */
    private static ApiRoutes.Reply claimInfo(BackendState state, ApiRoutes.Call c) {
        synchronized (state) {
            for (JsonObject m : claimsOf(state, c.auth.userId, null)) {
                if (BackendState.str(m, "log_id").equals(c.param("log_id"))) return claimInfoReply(state, m);
            }
        }
        return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "认领记录不存在");
    }

    // ── wallet records ───────────────────────────────────────────────

    private static JsonObject walletRecord(String logId, String userId, int payType, long time, int resType,
                                           String value, String typeName, String rmb) {
        JsonObject r = new JsonObject();
        r.addProperty("log_id", logId);
        r.addProperty("user_id", userId);
        r.addProperty("log_pay_type", payType);
        r.addProperty("log_time", time);
        r.addProperty("res_type", resType);
        r.addProperty("res_val", value);
        r.addProperty("log_icon_url", "");
        r.addProperty("log_type_name", typeName);
        r.addProperty("rmb_num", rmb);
        r.addProperty("withdrawal_status", 1);
        r.addProperty("withdrawal_status_name", "");
        r.addProperty("log_type", payType == 1 ? "income" : "expend");
        return r;
    }

    /**
     * Seed: income and spending of user 10001 (Amber) in each currency (res_type 1 lemon/copper,
     * 2 silver, 3 gold; log_pay_type 1 income, 2 spent), oldest first.
     */
    private static List<JsonObject> seedWallet() {
        List<JsonObject> seed = new ArrayList<>();
        seed.add(walletRecord("40001", "10001", 1, 1765900100L, 1, "20", "每日任务奖励", ""));
        seed.add(walletRecord("40002", "10001", 2, 1765900200L, 1, "5", "打赏作品《Placeholder comic》", ""));
        seed.add(walletRecord("40003", "10001", 1, 1765900300L, 2, "60", "充值", "6"));
        seed.add(walletRecord("40004", "10001", 1, 1765900400L, 3, "12", "直播收到礼物", ""));
        return seed;
    }

    /**
     * → {alipay_auth_login_sign}: the auth request the Alipay app is started with to bind the
     * signed-in user's account (the wallet page's withdraw), naming the user and the time.
     */
    private static ApiRoutes.Reply alipayAuthSign(BackendState state, ApiRoutes.Call c) {
        long time = now();
        String target = c.auth.userId + "_" + time;
        String sign = Integer.toHexString((target + "|standin-alipay").hashCode());
        JsonObject data = new JsonObject();
        data.addProperty("alipay_auth_login_sign", "apiname=com.alipay.account.auth&app_name=mc&biz_type=openservice"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + target + "&auth_type=AUTHACCOUNT&sign_type=RSA2&sign=" + sign);
        return ApiRoutes.Reply.ok(data);
    }

    /** The user's balance in one currency (res_type): the income less the spending of their wallet records. */
    static long balance(BackendState state, String userId, int resType) {
        long sum = 0;
        synchronized (state) {
            for (JsonObject r : state.records("wallet")) {
                if (BackendState.str(r, "user_id").equals(userId) && r.get("res_type").getAsInt() == resType) {
                    long value = BackendState.parseLong(BackendState.str(r, "res_val"), 0);
                    sum += r.get("log_pay_type").getAsInt() == 1 ? value : -value;
                }
            }
        }
        return sum;
    }

    /** Records the user's income of [amount] in one currency. */
    static void earn(BackendState state, String userId, int resType, long amount, String typeName) {
        synchronized (state) {
            List<JsonObject> wallet = state.records("wallet");
            wallet.add(walletRecord(String.valueOf(40001 + wallet.size()), userId, 1, now(), resType,
                    String.valueOf(amount), typeName, ""));
        }
    }

    /** Records the user's spending of [amount] in one currency. */
    static void spend(BackendState state, String userId, int resType, long amount, String typeName) {
        synchronized (state) {
            List<JsonObject> wallet = state.records("wallet");
            wallet.add(walletRecord(String.valueOf(40001 + wallet.size()), userId, 2, now(), resType,
                    String.valueOf(amount), typeName, ""));
        }
    }

    /** (type: res_type or 0 for all, page, pagesize) → ListData {list: UserIORecord}: the user's records, newest first. */
    private static ApiRoutes.Reply walletRecords(BackendState state, ApiRoutes.Call c) {
        int type = c.intParam("type", 0);
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        List<JsonObject> mine = new ArrayList<>();
        synchronized (state) {
            for (JsonObject r : state.records("wallet")) {
                if (BackendState.str(r, "user_id").equals(c.auth.userId)
                        && (type == 0 || r.get("res_type").getAsInt() == type)) mine.add(r);
            }
        }
        java.util.Collections.reverse(mine);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) list.add(mine.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }
}
