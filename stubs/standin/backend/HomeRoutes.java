// Stand-in for the app's backend (API host): the home screen's pop-ups — the copper alert, the rank reward, the activity dialog and the floating activity window.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The home screen's pop-ups (data/api/ActivityApi.kt, TaskRepository, the dialogs of ui/home/dialog and
 * FeedCateFragment's float window). What they show is kept in {@link BackendState#records}:
 * <ul>
 * <li>"home_alert": copper alerts (CopperActAlertData); obj_type 1 is offered to a guest on every start,
 * obj_type 2 once to each signed-in user (who got it is kept under "home_alert_seen").</li>
 * <li>"rank_reward": a user's rank reward of the day (RankRewordInfo); today_sign is today's date.</li>
 * <li>"activity_alert": the activity dialog (ActivityDialogData), offered once to each user or guest
 * device ("activity_alert_seen"); afterwards the answer is an empty object, which shows nothing.</li>
 * <li>"float_window": the floating activity (FloatWindowData), the "flow_window_activity" of
 * api/app/get_module_unread.</li>
 * </ul>
 */
public final class HomeRoutes {

    private HomeRoutes() {
    }

    public static void register(ApiRoutes routes, BackendState state) {
        synchronized (state) {
            if (state.records("home_alert").isEmpty()) state.records("home_alert").addAll(seedAlerts());
            if (state.records("rank_reward").isEmpty()) state.records("rank_reward").addAll(seedRankRewards());
            if (state.records("activity_alert").isEmpty()) state.records("activity_alert").add(seedActivityAlert());
            if (state.records("float_window").isEmpty()) state.records("float_window").add(seedFloatWindow());
        }
        routes.add("api/home_page/get_home_page_alert", false, call -> homePageAlert(state, call));
        routes.add("api/user_lemon/getPrizeInfo", false, call -> prizeInfo(state, call));
        routes.add("api/home_page/get_home_page_activity_alert", false, call -> activityAlert(state, call));
    }

    /** The user, or for a guest the device (X-Token), a one-time pop-up is counted for. */
    private static String viewer(ApiRoutes.Call c) {
        if (c.auth.userId != null) return c.auth.userId;
        String device = c.headers.get("x-token");
        return "guest:" + (device == null ? "" : device);
    }

    private static boolean seen(BackendState state, String kind, String viewer, String id) {
        for (JsonObject s : state.records(kind)) {
            if (BackendState.str(s, "viewer").equals(viewer) && BackendState.str(s, "id").equals(id)) return true;
        }
        return false;
    }

    private static void markSeen(BackendState state, String kind, String viewer, String id) {
        JsonObject s = new JsonObject();
        s.addProperty("viewer", viewer);
        s.addProperty("id", id);
        state.records(kind).add(s);
    }

    /** {} (token optional) → CopperActAlertData[]: the guest alert, or the signed-in alert not yet shown to the user. */
    private static ApiRoutes.Reply homePageAlert(BackendState state, ApiRoutes.Call c) {
        JsonArray out = new JsonArray();
        synchronized (state) {
            int type = c.auth.userId == null ? 1 : 2;
            for (JsonObject a : state.records("home_alert")) {
                if (a.get("obj_type").getAsInt() != type) continue;
                String id = BackendState.str(a, "alert_id");
                if (type == 2) {
                    if (seen(state, "home_alert_seen", c.auth.userId, id)) continue;
                    markSeen(state, "home_alert_seen", c.auth.userId, id);
                }
                out.add(a.deepCopy());
            }
        }
        return ApiRoutes.Reply.ok(out);
    }

    /** {} → RankRewordInfo of today for the signed-in user; nothing to claim (0, 0) for others. */
    private static ApiRoutes.Reply prizeInfo(BackendState state, ApiRoutes.Call c) {
        JsonObject info = new JsonObject();
        info.addProperty("today_creator_price", 0);
        info.addProperty("today_reader_price", 0);
        info.addProperty("today_sign", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        info.addProperty("jump_url", "");
        synchronized (state) {
            for (JsonObject r : state.records("rank_reward")) {
                if (c.auth.userId != null && BackendState.str(r, "user_id").equals(c.auth.userId)) {
                    info.add("today_creator_price", r.get("today_creator_price"));
                    info.add("today_reader_price", r.get("today_reader_price"));
                    info.add("jump_url", r.get("jump_url"));
                }
            }
        }
        return ApiRoutes.Reply.ok(info);
    }

    /** {} → ActivityDialogData: the first activity alert not yet offered to the user or device, or {}. */
    private static ApiRoutes.Reply activityAlert(BackendState state, ApiRoutes.Call c) {
        String viewer = viewer(c);
        synchronized (state) {
            for (JsonObject a : state.records("activity_alert")) {
                String id = BackendState.str(a, "alert_id");
                if (seen(state, "activity_alert_seen", viewer, id)) continue;
                markSeen(state, "activity_alert_seen", viewer, id);
                return ApiRoutes.Reply.ok(a.deepCopy());
            }
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /** The "flow_window_activity" of api/app/get_module_unread: the first floating activity kept, or null. */
    static JsonElement floatWindow(BackendState state) {
        synchronized (state) {
            List<JsonObject> windows = state.records("float_window");
            return windows.isEmpty() ? JsonNull.INSTANCE : windows.get(0).deepCopy();
        }
    }

    private static List<JsonObject> seedAlerts() {
        List<JsonObject> out = new ArrayList<>();
        out.add(alert("70001", 1, "新人礼金", 888));
        out.add(alert("70002", 2, "新人礼金已到账", 888));
        return out;
    }

    private static JsonObject alert(String id, int objType, String title, int copper) {
        JsonObject a = new JsonObject();
        a.addProperty("alert_id", id);
        a.addProperty("obj_type", objType);
        a.addProperty("title", title);
        a.addProperty("copper_num", copper);
        a.addProperty("title_image", "");
        a.addProperty("jump_type", 1);
        a.addProperty("jump_url", "{api}/h5/activity.html");
        return a;
    }

    private static List<JsonObject> seedRankRewards() {
        List<JsonObject> out = new ArrayList<>();
        JsonObject r = new JsonObject();
        r.addProperty("user_id", "10001");
        r.addProperty("today_creator_price", 12.5);
        r.addProperty("today_reader_price", 2);
        r.addProperty("jump_url", "{api}/h5/activity.html");
        out.add(r);
        return out;
    }

    private static JsonObject seedActivityAlert() {
        JsonObject a = new JsonObject();
        a.addProperty("alert_id", 60001);
        a.addProperty("act_id", "act_pop");
        a.addProperty("scence_id", "2001");
        a.addProperty("obj_type", 1);
        a.addProperty("title", "周末活动");
        a.addProperty("button_title", "去看看");
        a.addProperty("button_color", "#FFFF5A7F");
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("title_image", "{qnp}/activity/alert_1.png");
        image.addProperty("jump_type", 1);
        image.addProperty("jump_url", "{api}/h5/activity.html");
        images.add(image);
        a.add("title_image_list", images);
        return a;
    }

    private static JsonObject seedFloatWindow() {
        JsonObject w = new JsonObject();
        w.addProperty("activity_id", "50001");
        w.addProperty("obj_type", 1);
        w.addProperty("obj_jump_type", 2);
        w.addProperty("title", "周末活动");
        w.addProperty("jump_url", "{api}/h5/activity.html");
        w.addProperty("title_image", "{qnp}/activity/float_1.png");
        return w;
    }
}
