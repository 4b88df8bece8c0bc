// Stand-in for the app's backend (API host): the comic reader's endpoints — one work's info, its comments (also shown as danmu), sending a comment, likes.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The reader's endpoints, worked out from data/api/ContentApi.kt, CommentApi.kt, the models they
 * return (ComicData, MovieRespData, PostInfoData, ReleaseContentDataInfo, CommentListData,
 * CommentData, CommentWordList) and CommentRepo / FeedRepository, which send the id under one key
 * per content type. Every answer comes from {@link BackendState} and the request.
 */
public final class ReadRoutes {

    private ReadRoutes() {
    }

    /** The id key and the path part of each content kind, as CommentRepo and FeedRepository send them. */
    private static final String[][] KINDS = {
            // {id key, comment list path, add comment path, like path}
            {"comic_id", "api/comic/get_comic_single_new_comment_list", "api/comic/add_comic_single_comment", "api/comic/like_comic_single"},
            {"single_id", "api/adventure/get_game_single_new_comment_list", "api/adventure/add_game_single_comment", "api/adventure/like_game_single"},
            {"post_id", "api/post/get_post_new_comment_list", "api/post/add_post_comment", "api/Post/like_post"},
            {"content_id", "api/External/get_external_content_new_comment_list", "api/External/add_external_content_comment", "api/External/like_external_content"},
            {"release_id", "api/release_content/get_release_content_new_comment_list", "api/release_content/add_release_content_comment", "api/release_content/like_release_content"},
    };

    public static void register(ApiRoutes routes, BackendState state) {
        // one work
        routes.add("api/comic/get_comic_single_info", false, c -> comicInfo(state, c, "comic_id"));
        routes.add("api/adventure/get_game_single_info", false, c -> comicInfo(state, c, "single_id"));
        routes.add("api/post/get_post_info", false, c -> postInfo(state, c, "post_id"));
        routes.add("api/External/get_external_content_info", false, c -> postInfo(state, c, "content_id"));
        routes.add("api/release_content/get_content_info", false, c -> releaseInfo(state, c));
        // comments, likes
        for (String[] kind : KINDS) {
            String idKey = kind[0];
            routes.add(kind[1], false, c -> commentList(state, c, idKey));
            routes.add(kind[2], true, c -> addComment(state, c, idKey));
            routes.add(kind[3], true, c -> like(state, c));
        }
        routes.add("api/comment/get_comment_default_word_list", false, c -> commentWords(state, c));
    }

    /** The work named by the id key, as FeedData for the caller, or null. */
    private static JsonObject work(BackendState state, ApiRoutes.Call c, String idKey) {
        return state.work(c.param(idKey), c.auth.userId);
    }

    /** The fields every info model shares, from the work. */
    private static void common(JsonObject w, JsonObject info) {
        for (String key : new String[]{"title", "title_image", "data_json", "motion_json", "like_num", "has_like",
                "comment_num", "lemon_num", "share_url", "author_id", "tags", "user_info"}) {
            if (w.has(key)) info.add(key, w.get(key).deepCopy());
        }
        info.addProperty("has_share", 0);
        info.addProperty("has_give_lemon", 0);
        info.addProperty("allow_share_img", 1);
        info.addProperty("allow_save_img", 1);
    }

    /** comic_id (single_id) → {single_info: ComicInfoData (MovieInfoData)}. */
    private static ApiRoutes.Reply comicInfo(BackendState state, ApiRoutes.Call c, String idKey) {
        JsonObject w = work(state, c, idKey);
        if (w == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        JsonObject info = new JsonObject();
        String id = BackendState.str(w, "obj_id");
        info.addProperty("comic_id", BackendState.parseLong(id, 0));
        if (!idKey.equals("comic_id")) info.addProperty(idKey, id);
        info.addProperty("comic_token", id);
        info.addProperty("intro", BackendState.str(w, "content"));
        common(w, info);
        JsonObject data = new JsonObject();
        data.add("single_info", info);
        return ApiRoutes.Reply.ok(data);
    }

    /**
     * The pictures of a work: image_num pages, kept as resources/works/&lt;id&gt;/page&lt;n&gt;.png on the
     * stand-in's resource host (the pages its content.json lists).
     */
    private static JsonArray pages(JsonObject w) {
        JsonArray images = new JsonArray();
        int count = (int) BackendState.parseLong(BackendState.str(w, "image_num"), 0);
        for (int i = 1; i <= count; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("url", "{cmdnp}/resources/works/" + BackendState.str(w, "obj_id") + "/page" + i + ".png");
            image.add("width", w.get("width"));
            image.add("height", w.get("height"));
            images.add(image);
        }
        return images;
    }

    /** post_id (content_id) → {info: PostData}. */
    private static ApiRoutes.Reply postInfo(BackendState state, ApiRoutes.Call c, String idKey) {
        JsonObject w = work(state, c, idKey);
        if (w == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        JsonObject info = new JsonObject();
        info.addProperty("content_id", BackendState.str(w, "obj_id"));
        info.addProperty("content", BackendState.str(w, "content"));
        info.add("type", w.get("type"));
        info.add("img_obj_list", pages(w));
        common(w, info);
        JsonObject data = new JsonObject();
        data.add("info", info);
        return ApiRoutes.Reply.ok(data);
    }

    /** release_id, type → {info: ReleaseContentData}. */
    private static ApiRoutes.Reply releaseInfo(BackendState state, ApiRoutes.Call c) {
        JsonObject w = work(state, c, "release_id");
        if (w == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        JsonObject info = new JsonObject();
        info.addProperty("release_id", BackendState.str(w, "obj_id"));
        info.add("type", w.get("type"));
        info.addProperty("desc", BackendState.str(w, "content"));
        info.add("img_list_obj", pages(w));
        common(w, info);
        JsonObject data = new JsonObject();
        data.add("info", info);
        return ApiRoutes.Reply.ok(data);
    }

    /** A kept comment as CommentData, its replies under comments. */
    private static JsonObject commentData(JsonObject kept, List<JsonObject> all) {
        JsonObject o = new JsonObject();
        String id = BackendState.str(kept, "comment_id");
        o.addProperty("comment_id", id);
        o.addProperty("message", BackendState.str(kept, "content"));
        o.addProperty("user_id", BackendState.str(kept, "user_id"));
        o.addProperty("content_time", BackendState.parseLong(BackendState.str(kept, "content_time"), 0));
        JsonArray replies = new JsonArray();
        for (JsonObject r : all) {
            if (BackendState.str(r, "parent_id").equals(id)) replies.add(commentData(r, all));
        }
        o.add("comments", replies);
        return o;
    }

    /** The id key, page, pagesize (last_id) → CommentListData of the work's top comments, newest first. */
    private static ApiRoutes.Reply commentList(BackendState state, ApiRoutes.Call c, String idKey) {
        String objId = c.param(idKey);
        if (state.work(objId, c.auth.userId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        List<JsonObject> all = state.commentsOf(objId);
        List<JsonObject> top = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (BackendState.str(all.get(i), "parent_id").isEmpty()) top.add(all.get(i));
        }
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        int from = Math.min(top.size(), (page - 1) * size);
        int to = Math.min(top.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonObject k : top.subList(from, to)) list.add(commentData(k, all));
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }

    /** The id key, message, content_time, parent_id → the new CommentData. */
    private static ApiRoutes.Reply addComment(BackendState state, ApiRoutes.Call c, String idKey) {
        String objId = c.param(idKey);
        String message = c.param("message");
        if (state.work(objId, c.auth.userId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        if (message.trim().isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "评论内容不能为空");
        JsonObject kept = state.addComment(objId, c.auth.userId, message,
                BackendState.parseLong(c.param("content_time"), 0), c.param("parent_id"));
        return ApiRoutes.Reply.ok(commentData(kept, new ArrayList<>()));
    }

    /** obj_id, obj_type → true once the caller likes the work. */
    private static ApiRoutes.Reply like(BackendState state, ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        if (state.work(objId, c.auth.userId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        state.like(c.auth.userId, objId);
        return ApiRoutes.Reply.ok(new com.google.gson.JsonPrimitive(true));
    }

    /** page, pagesize → CommentWordList: the distinct top comments of all works, as quick words. */
    private static ApiRoutes.Reply commentWords(BackendState state, ApiRoutes.Call c) {
        Set<String> seen = new LinkedHashSet<>();
        List<JsonObject> words = new ArrayList<>();
        for (JsonObject w : state.feed(null, c.auth.userId)) {
            for (JsonObject k : state.commentsOf(BackendState.str(w, "obj_id"))) {
                String text = BackendState.str(k, "content");
                if (!text.isEmpty() && seen.add(text)) {
                    JsonObject word = new JsonObject();
                    word.addProperty("obj_id", BackendState.str(k, "comment_id"));
                    word.addProperty("title", text);
                    words.add(word);
                }
            }
        }
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("pagesize", 20));
        int from = Math.min(words.size(), (page - 1) * size);
        int to = Math.min(words.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonObject word : words.subList(from, to)) list.add(word);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiRoutes.Reply.ok(data);
    }
}
