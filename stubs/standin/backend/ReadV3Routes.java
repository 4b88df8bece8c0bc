// Stand-in for the app's backend (API host): the v3 reader's endpoints — related works, deleting one's own work.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of the v3 reader: the works related to the one being read (the pager's next pages) and the
 * delete of one's own work from the page's share sheet.
 */
final class ReadV3Routes {
    private ReadV3Routes() {}

    static void register(ApiRoutes routes, BackendState state) {
        // The related works each reader has been given, by device (X-Token) and work: a recommendation
        // hands out works the reader has not had yet, whichever page it asks for (the readers open on
        // the tapped work and ask from page 2); page 1 starts over.
        Map<String, Set<String>> handedOut = new HashMap<>();
        // type, obj_id, page, pagesize → the other works not handed out yet, newest first, one page of them
        routes.add("api/recommend/get_relate_rec_content_list", false, call -> {
            String objId = call.param("obj_id");
            String reader = call.headers.get("x-token") + "/" + call.auth.userId + "/" + objId;
            int page = Math.max(1, call.intParam("page", 1));
            int size = Math.max(1, call.intParam("pagesize", 4));
            JsonArray list = new JsonArray();
            synchronized (handedOut) {
                if (page == 1) handedOut.remove(reader);
                Set<String> had = handedOut.computeIfAbsent(reader, k -> new LinkedHashSet<>());
                for (JsonObject item : state.feed(null, call.auth.userId)) {
                    String id = item.get("obj_id").getAsString();
                    if (list.size() < size && !id.equals(objId) && had.add(id)) list.add(item);
                }
            }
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
