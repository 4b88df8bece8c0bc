// Stand-in for the app's backend, live rooms as a viewer sees them: the room list, room info, IM user sig, leaving a room, following the anchor, the gift list and giving gifts paid from the wallet (api/live_broadcast/*, data/api/LiveApi.kt); the viewer's relation to the anchor (api/user/check_user_relation), and the room's silver recharge: first-recharge offer, price list, orders (SilverApi).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The live rooms a viewer can enter, and what a viewer does in them. Answers are LiveApi's models:
 * LiveInfo {anchor_info, studio_info, is_online, official_notice}, StudioInfo (live_id, group_id,
 * studio_type, studio_title, play urls...), ListData {list}, IMUserSign {usersig}, GiftInfo.
 * The rooms start from a seed (two anchors of seed.json on air); the IM group of a room is
 * "live_" + its id.
 */
public final class LiveRoutes {

    /** The error code of a gift the giver's balance cannot pay (LiveGiftViewModel opens the recharge). */
    public static final int INSUFFICIENT_BALANCE = 88000;

    /** is_online values of LiveInfo. */
    public static final int NOT_START = 0;
    public static final int ONLINE = 1;
    public static final int STOPPED = 2;

    private static final Map<BackendState, LiveRoutes> BY_STATE = new WeakHashMap<>();

    private final BackendState state;
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    /** live_id → the viewers in the room (user ids, or device tokens of guests). */
    private final Map<String, Set<String>> viewers = new LinkedHashMap<>();
    /** live_id → users who followed the anchor from the room. */
    private final Map<String, Set<String>> followers = new LinkedHashMap<>();
    private final Map<String, JsonObject> gifts = new LinkedHashMap<>();
    /** Gifts given: {live_id, user_id, gift_id, num}. */
    private final List<JsonObject> given = new ArrayList<>();
    /** item_id → ChargeItem {item_id, silver_num, rmb_num, icon_text}. */
    private final Map<String, JsonObject> chargeItems = new LinkedHashMap<>();
    /** Silver orders: {order_id, user_id, item_id, pay_type}. */
    private final List<JsonObject> orders = new ArrayList<>();

    private LiveRoutes(BackendState state) {
        this.state = state;
        seedRoom("31001", "10001", 1, "Amber draws tonight", "Drawing,Chat", ONLINE,
                "Welcome to the room, be kind in the chat");
        seedRoom("31002", "10002", 2, "Bolt reads a story", "Voice acting,Story time", ONLINE, "");
        seedGift("1", "Lemon", 2, 1, 1, "1,10,66");
        seedGift("2", "Rose", 2, 10, 1, "1,10");
        seedGift("3", "Rocket", 2, 500, 3, "");
        seedChargeItem("601", "60", "6", "");
        seedChargeItem("602", "300", "30", "hot");
        seedChargeItem("603", "980", "98", "");
    }

    /** The live rooms of one stand-in state (created on first use). */
    public static synchronized LiveRoutes of(BackendState state) {
        LiveRoutes r = BY_STATE.get(state);
        if (r == null) {
            r = new LiveRoutes(state);
            BY_STATE.put(state, r);
        }
        return r;
    }

    public static void register(ApiRoutes routes, BackendState state) {
        LiveRoutes r = of(state);
        routes.add("api/live_broadcast/get_rec_live_broadcast_id_list", false, r::recLiveIds);
        routes.add("api/live_broadcast/get_studio_info", false, r::studioInfo);
        routes.add("api/live_broadcast/get_usersig", false, r::userSig);
        routes.add("api/live_broadcast/visitor_leave_broadcast", false, r::leave);
        routes.add("api/live_broadcast/follow_anchor", true, r::followAnchor);
        routes.add("api/live_broadcast/get_gift_list", false, r::giftList);
        routes.add("api/live_broadcast/give_gift", true, r::giveGift);
        routes.add("api/user/check_user_relation", true, r::userRelation);
        routes.add("api/activity/check_activity_status", false, r::activityStatus);
        routes.add("api/user_res/get_charge_scales", false, r::chargeScales);
        routes.add("api/user_res/submit_silver_order", true, r::submitSilverOrder);
    }

    // ── what tests and other areas read ──────────────────────────────

    /** A copy of the room, or null. */
    public synchronized JsonObject room(String liveId) {
        JsonObject room = rooms.get(liveId);
        return room == null ? null : room.deepCopy();
    }

    /** The viewers now in the room (user ids; device tokens for guests). */
    public synchronized Set<String> viewersOf(String liveId) {
        Set<String> set = viewers.get(liveId);
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
    }

    /** The users who followed the anchor from the room. */
    public synchronized Set<String> followersOf(String liveId) {
        Set<String> set = followers.get(liveId);
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
    }

    /** The id of the anchor's room on air, or "" when the anchor is not on air. */
    public synchronized String roomOnAir(String anchorId) {
        for (JsonObject room : rooms.values()) {
            if (BackendState.str(room, "anchor_id").equals(anchorId) && room.get("status").getAsInt() == ONLINE) {
                return BackendState.str(room, "live_id");
            }
        }
        return "";
    }

    /** The silver orders the user placed. */
    public synchronized List<JsonObject> ordersOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) if (BackendState.str(o, "user_id").equals(userId)) out.add(o.deepCopy());
        return out;
    }

    // ── seed ─────────────────────────────────────────────────────────

    private void seedChargeItem(String id, String silver, String rmb, String iconText) {
        JsonObject item = new JsonObject();
        item.addProperty("item_id", id);
        item.addProperty("silver_num", silver);
        item.addProperty("rmb_num", rmb);
        item.addProperty("icon_text", iconText);
        chargeItems.put(id, item);
    }

    private void seedRoom(String liveId, String anchorId, int type, String title, String labels, int status,
                          String notice) {
        JsonObject room = new JsonObject();
        room.addProperty("anchor_id", anchorId);
        room.addProperty("live_id", liveId);
        room.addProperty("room_id", liveId);
        room.addProperty("group_id", "live_" + liveId);
        room.addProperty("studio_type", type);
        room.addProperty("studio_title", title);
        room.addProperty("studio_label", labels);
        room.addProperty("studio_cover", "{qnp}/live/" + liveId + "/cover.png");
        room.addProperty("heat_num", 0);
        room.addProperty("rtmp_play_url", "rtmp://play.fizzpop.example/live/" + liveId);
        room.addProperty("flv_play_url", "http://play.fizzpop.example/live/" + liveId + ".flv");
        room.addProperty("hls_play_url", "http://play.fizzpop.example/live/" + liveId + ".m3u8");
        room.addProperty("share_url", "{api}/share/live/" + liveId);
        room.addProperty("status", status);
        room.addProperty("notice", notice);
        rooms.put(liveId, room);
    }

    private void seedGift(String id, String title, int priceType, int price, int bannerType, String giveNums) {
        JsonObject gift = new JsonObject();
        gift.addProperty("gift_id", id);
        gift.addProperty("title", title);
        gift.addProperty("title_image", "{qnp}/gift/" + id + ".png");
        gift.addProperty("icon_url", "{qnp}/gift/" + id + "_icon.png");
        gift.addProperty("price_type", priceType);
        gift.addProperty("price", price);
        gift.addProperty("is_effect", bannerType > 1 ? 1 : 0);
        gift.addProperty("banner_type", bannerType);
        gift.addProperty("multi_give_json", giveNums);
        gifts.put(id, gift);
    }

    // ── endpoints ────────────────────────────────────────────────────

    /** → ListData<String>: the ids of the rooms on air, newest first. */
    private synchronized ApiRoutes.Reply recLiveIds(ApiRoutes.Call c) {
        JsonArray list = new JsonArray();
        List<String> ids = new ArrayList<>(rooms.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (rooms.get(ids.get(i)).get("status").getAsInt() == ONLINE) list.add(ids.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** live_id → LiveInfo; the viewer who asks enters the room. */
    private synchronized ApiRoutes.Reply studioInfo(ApiRoutes.Call c) {
        String liveId = c.param("live_id");
        JsonObject room = rooms.get(liveId);
        JsonObject created = room == null ? LiveHostRoutes.of(state).liveInfo(liveId, c.auth.userId) : null;
        if (created != null) return ApiRoutes.Reply.ok(created);
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        String viewer = viewerOf(c);
        if (!viewer.isEmpty()) viewers.computeIfAbsent(liveId, k -> new LinkedHashSet<>()).add(viewer);
        return ApiRoutes.Reply.ok(liveInfo(room, c.auth.userId));
    }

    /** access_token or device_token → IMUserSign {usersig} for the IM login of that identity. */
    private ApiRoutes.Reply userSig(ApiRoutes.Call c) {
        String identity = c.auth.userId != null ? c.auth.userId : c.param("device_token");
        if (identity.isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "缺少device_token");
        JsonObject data = new JsonObject();
        data.addProperty("usersig", "sig_" + identity);
        return ApiRoutes.Reply.ok(data);
    }

    /** live_id: the viewer leaves the room. */
    private synchronized ApiRoutes.Reply leave(ApiRoutes.Call c) {
        String liveId = c.param("live_id");
        if (!rooms.containsKey(liveId)) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        Set<String> set = viewers.get(liveId);
        if (set != null) set.remove(viewerOf(c));
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** live_id: the signed-in viewer follows the room's anchor (not the anchor themself). */
    private synchronized ApiRoutes.Reply followAnchor(ApiRoutes.Call c) {
        String liveId = c.param("live_id");
        JsonObject room = rooms.get(liveId);
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        if (BackendState.str(room, "anchor_id").equals(c.auth.userId)) {
            return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "不能关注自己");
        }
        followers.computeIfAbsent(liveId, k -> new LinkedHashSet<>()).add(c.auth.userId);
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** page (from 0), pagesize → ListData<GiftInfo>. */
    private synchronized ApiRoutes.Reply giftList(ApiRoutes.Call c) {
        int page = Math.max(0, c.intParam("page", 0));
        int size = Math.max(1, c.intParam("pagesize", 100));
        List<JsonObject> all = new ArrayList<>(gifts.values());
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) list.add(all.get(i).deepCopy());
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /**
     * live_id, gift_id, single_num, click_num: the gift is paid from the giver's wallet (copper for
     * price_type 1, silver for 2; 88000 when the balance is short), recorded, and raises the room's
     * heat by its price.
     */
    private synchronized ApiRoutes.Reply giveGift(ApiRoutes.Call c) {
        JsonObject room = rooms.get(c.param("live_id"));
        if (room == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "直播间不存在");
        if (room.get("status").getAsInt() != ONLINE) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "直播未开始");
        JsonObject gift = gifts.get(c.param("gift_id"));
        if (gift == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "礼物不存在");
        int num = Math.max(1, c.intParam("single_num", 1)) * Math.max(1, c.intParam("click_num", 1));
        long cost = (long) num * gift.get("price").getAsInt();
        int resType = gift.get("price_type").getAsInt();
        if (MiscRoutes.balance(state, c.auth.userId, resType) < cost) {
            return ApiRoutes.Reply.error(INSUFFICIENT_BALANCE, "余额不足");
        }
        MiscRoutes.spend(state, c.auth.userId, resType, cost, "赠送礼物" + BackendState.str(gift, "title"));
        JsonObject record = new JsonObject();
        record.addProperty("live_id", c.param("live_id"));
        record.addProperty("user_id", c.auth.userId);
        record.addProperty("gift_id", c.param("gift_id"));
        record.addProperty("num", num);
        given.add(record);
        room.addProperty("heat_num", room.get("heat_num").getAsLong() + (long) num * gift.get("price").getAsInt());
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** user_id → RelationshipData {is_follow}: whether the signed-in user follows that user. */
    private ApiRoutes.Reply userRelation(ApiRoutes.Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("is_follow", state.isFollowing(c.auth.userId, c.param("user_id")) ? 1 : 0);
        return ApiRoutes.Reply.ok(data);
    }

    /** type 1 → ActivityData {recharge_activity {is_allow}}: the first-recharge offer holds until the user's first order. */
    private synchronized ApiRoutes.Reply activityStatus(ApiRoutes.Call c) {
        if (!"1".equals(c.param("type"))) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "活动不存在");
        JsonObject activity = new JsonObject();
        activity.addProperty("is_allow", c.auth.userId != null && !ordersOf(c.auth.userId).isEmpty() ? 0 : 1);
        JsonObject data = new JsonObject();
        data.add("recharge_activity", activity);
        return ApiRoutes.Reply.ok(data);
    }

    /** page (from 1), pagesize → ListData<ChargeItem>. */
    private synchronized ApiRoutes.Reply chargeScales(ApiRoutes.Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 100));
        List<JsonObject> all = new ArrayList<>(chargeItems.values());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i).deepCopy());
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** item_id, pay_type (wxpay / alipay) → SilverRechargeInfo with the order's sign info for that channel. */
    private synchronized ApiRoutes.Reply submitSilverOrder(ApiRoutes.Call c) {
        JsonObject item = chargeItems.get(c.param("item_id"));
        if (item == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "充值项不存在");
        String payType = c.param("pay_type");
        if (!"wxpay".equals(payType) && !"alipay".equals(payType)) {
            return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "不支持的支付类型");
        }
        String orderId = "so_" + (orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("user_id", c.auth.userId);
        order.addProperty("item_id", c.param("item_id"));
        order.addProperty("pay_type", payType);
        orders.add(order);
        JsonObject data = new JsonObject();
        if ("wxpay".equals(payType)) {
            JsonObject wx = new JsonObject();
            wx.addProperty("prepayid", orderId);
            wx.addProperty("noncestr", orderId + "_" + BackendState.str(item, "rmb_num"));
            data.add("wpay_sign_info", wx);
        } else {
            JsonObject ali = new JsonObject();
            ali.addProperty("sdk_info", "out_trade_no=" + orderId + "&total_amount=" + BackendState.str(item, "rmb_num"));
            data.add("alipay_sign_info", ali);
        }
        return ApiRoutes.Reply.ok(data);
    }

    // ── helpers ──────────────────────────────────────────────────────

    private static String viewerOf(ApiRoutes.Call c) {
        if (c.auth.userId != null) return c.auth.userId;
        String device = c.param("device_token");
        if (!device.isEmpty()) return device;
        String header = c.headers.get("x-token");
        return header == null ? "" : header;
    }

    private JsonObject liveInfo(JsonObject room, String viewerId) {
        JsonObject studio = room.deepCopy();
        studio.remove("anchor_id");
        studio.remove("status");
        studio.remove("notice");
        JsonObject info = new JsonObject();
        JsonObject anchor = state.profile(BackendState.str(room, "anchor_id"), viewerId);
        info.add("anchor_info", anchor == null ? new JsonObject() : anchor);
        info.add("studio_info", studio);
        info.add("hot_num_formula", state.hotNumFormula());
        info.addProperty("is_online", room.get("status").getAsInt());
        JsonArray notices = new JsonArray();
        String notice = BackendState.str(room, "notice");
        if (!notice.isEmpty()) {
            JsonObject n = new JsonObject();
            n.addProperty("desc", notice);
            notices.add(n);
        }
        info.add("official_notice", notices);
        return info;
    }
}
