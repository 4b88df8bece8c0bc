// Stand-in for the app's backend (API host): the v3 reader's endpoints — related works, deleting one's own work.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints of the v3 reader: the works related to the one being read (the pager's next pages) and the
 * delete of one's own work from the page's share sheet.
 */
final class ReadV3Routes {
    private ReadV3Routes() {}

    static void register(ApiRoutes routes, BackendState state) {
        // type, obj_id, page, pagesize → the other works, newest first, one page of them
        routes.add("api/recommend/get_relate_rec_content_list", false, call -> {
            String objId = call.param("obj_id");
            List<JsonObject> related = new ArrayList<>();
            for (JsonObject item : state.feed(null, call.auth.userId)) {
                if (objId == null || !objId.equals(item.get("obj_id").getAsString())) related.add(item);
            }
            int page = Math.max(1, call.intParam("page", 1));
            int size = Math.max(1, call.intParam("pagesize", 4));
            int from = Math.min(related.size(), (page - 1) * size);
            int to = Math.min(related.size(), from + size);
            JsonArray list = new JsonArray();
            for (JsonObject item : related.subList(from, to)) list.add(item);
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("page", page);
            return ApiRoutes.Reply.ok(data);
        });
        // obj_id, type → the caller's own work (not a release) is deleted, as the share sheet's delete asks
        routes.add("api/common_del/del_obj_info", true, call -> {
            if (!state.deleteWork(call.param("obj_id"), call.auth.userId)) {
                return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
            }
            return ApiRoutes.Reply.ok(new JsonObject());
        });
    }
}
