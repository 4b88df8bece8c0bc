// Stand-in for the app's backend (API host): the comic reader's endpoints — one work's info, its comments (also shown as danmu), sending a comment, likes, votes, the read task's copper reward, judge info, share reports.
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
        // votes for works in an activity (trace), the read task's copper reward, judge info, share reports
        routes.add("api/trace_activity/get_trace_activity_work_info", false, c -> voteInfo(state, c));
        routes.add("api/trace_activity/vote", true, c -> vote(state, c));
        routes.add("api/user_task/finish_read_task", false, c -> finishReadTask(state, c));
        routes.add("api/user_task/get_user_task_reward_notice_info", true, c -> taskReward(state, c, false));
        routes.add("api/user_task/gai_user_task_reward", true, c -> taskReward(state, c, true));
        routes.add("api/user_lemon/judge_info", false, c -> judgeInfo(state, c));
        for (String path : SHARE_PATHS) routes.add(path, false, c -> share(state, c));
    }

    /** The share report of each content kind (FeedRepository.shareFeed). */
    private static final String[] SHARE_PATHS = {"api/comic/share_comic_single", "api/adventure/share_game_single",
            "api/Post/share_post", "api/External/share_external_content", "api/release_content/share_release_content"};
    /** Votes each user may give a day. */
    private static final int DAILY_TICKETS = 10;
    /** Copper the read task gives for each work read to its end the first time. */
    private static final int READ_TASK_COPPER = 10;

    /** The work named by the id key, as FeedData for the caller, or null. */
    private static JsonObject work(BackendState state, ApiRoutes.Call c, String idKey) {
        return state.work(c.param(idKey), c.auth.userId);
    }

    /** The fields every info model shares, from the work. */
    private static void common(BackendState state, JsonObject w, JsonObject info, String viewerId) {
        for (String key : new String[]{"title", "title_image", "data_json", "motion_json", "like_num", "has_like",
                "comment_num", "lemon_num", "share_url", "author_id", "tags", "user_info"}) {
            if (w.has(key)) info.add(key, w.get(key).deepCopy());
        }
        info.addProperty("has_share", shared(state, BackendState.str(w, "obj_id"), viewerId) ? 1 : 0);
        info.addProperty("has_give_lemon", 0);
        info.addProperty("allow_share_img", 1);
        // 0: the work's pictures are saved only after a share (the readers' share before download)
        info.addProperty("allow_save_img", w.has("allow_save_img") ? w.get("allow_save_img").getAsInt() : 1);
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
        common(state, w, info, c.auth.userId);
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

    /** A video work's VideoData: its cover, size and the video's URL. */
    private static JsonObject video(JsonObject w) {
        JsonObject video = new JsonObject();
        video.addProperty("url", BackendState.str(w, "title_image"));
        video.add("max_height", w.get("height"));
        video.add("max_width", w.get("width"));
        video.addProperty("video_url", BackendState.str(w, "video_url"));
        video.addProperty("length", BackendState.parseLong(BackendState.str(w, "length"), 0));
        return video;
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
        if (w.has("video_url")) info.add("video_obj", video(w));
        common(state, w, info, c.auth.userId);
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
        if (w.has("video_url")) info.add("video_list_obj", video(w));
        common(state, w, info, c.auth.userId);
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

    // ── votes ────────────────────────────────────────────────────────

    /** The votes kept for a work, summed; by one user today when userId is given. */
    private static int votes(BackendState state, String objId, String userId) {
        long today = BackendState.nowSeconds() / 86400;
        int sum = 0;
        synchronized (state) {
            for (JsonObject v : state.records("vote")) {
                if (objId != null && !BackendState.str(v, "obj_id").equals(objId)) continue;
                if (userId != null && (!BackendState.str(v, "user_id").equals(userId)
                        || v.get("day").getAsLong() != today)) continue;
                sum += v.get("vote_num").getAsInt();
            }
        }
        return sum;
    }

    /**
     * obj_id → TraceActivityWorkInfo {info: VoteInfo}. A work entered in an activity (its trace_id)
     * shows its votes, its rank among the activity's works and the caller's tickets left today; any
     * other work answers work_status 0 (nothing to show). A work its activity removed (its
     * trace_work_status 2) answers that status, and its author is told once, in alter_msg.
     */
    private static ApiRoutes.Reply voteInfo(BackendState state, ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        JsonObject w = state.work(objId, c.auth.userId);
        if (w == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        String traceId = BackendState.str(w, "trace_id");
        JsonObject info = new JsonObject();
        info.addProperty("trace_id", traceId);
        info.addProperty("title", BackendState.str(w, "trace_title"));
        info.addProperty("target_user_id", BackendState.str(w, "author_id"));
        info.addProperty("alter_msg", "");
        if (!traceId.isEmpty() && removedFromTrace(w)) {
            info.addProperty("vote_num", votes(state, objId, null));
            info.addProperty("rank_id", 0);
            info.addProperty("work_status", w.get("trace_work_status").getAsInt());
            info.addProperty("left_vote_num", 0);
            info.addProperty("status", 1);
            if (BackendState.str(w, "author_id").equals(c.auth.userId)) {
                synchronized (state) {
                    JsonObject kept = state.work(objId);
                    if (!kept.has("trace_removed_told")) {
                        kept.addProperty("trace_removed_told", true);
                        info.addProperty("alter_msg", "你的作品《" + BackendState.str(w, "title") + "》已被移出「"
                                + BackendState.str(w, "trace_title") + "」活动");
                    }
                }
            }
        } else if (traceId.isEmpty()) {
            info.addProperty("vote_num", 0);
            info.addProperty("rank_id", 0);
            info.addProperty("work_status", 0);
            info.addProperty("left_vote_num", 0);
            info.addProperty("status", 0);
        } else {
            int mine = votes(state, objId, null);
            int rank = 1;
            for (JsonObject other : state.feed(null, c.auth.userId)) {
                if (traceId.equals(BackendState.str(other, "trace_id")) && !removedFromTrace(other)
                        && votes(state, BackendState.str(other, "obj_id"), null) > mine) rank++;
            }
            info.addProperty("vote_num", mine);
            info.addProperty("rank_id", rank);
            info.addProperty("work_status", 1);
            info.addProperty("left_vote_num", c.auth.userId == null ? 0 : DAILY_TICKETS - votes(state, null, c.auth.userId));
            info.addProperty("status", 1);
        }
        JsonObject data = new JsonObject();
        data.add("info", info);
        return ApiRoutes.Reply.ok(data);
    }

    /** Whether the work's activity removed it: its trace_work_status (1 in the activity) says otherwise. */
    private static boolean removedFromTrace(JsonObject w) {
        return w.has("trace_work_status") && w.get("trace_work_status").getAsInt() != 1;
    }

    /** obj_id, vote_num → VoteTicketCount {left_vote_num}: the votes are kept if the caller has the tickets. */
    private static ApiRoutes.Reply vote(BackendState state, ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        int num = c.intParam("vote_num", 0);
        JsonObject w = state.work(objId, c.auth.userId);
        if (w == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        if (BackendState.str(w, "trace_id").isEmpty()) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "作品未参加活动");
        if (removedFromTrace(w)) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "作品已被移出活动");
        if (BackendState.str(w, "author_id").equals(c.auth.userId)) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "不能给自己投票");
        int left = DAILY_TICKETS - votes(state, null, c.auth.userId);
        if (num <= 0 || num > left) return ApiRoutes.Reply.error(BackendState.BAD_PARAM, "投票券不足");
        JsonObject v = new JsonObject();
        v.addProperty("user_id", c.auth.userId);
        v.addProperty("obj_id", objId);
        v.addProperty("vote_num", num);
        v.addProperty("day", BackendState.nowSeconds() / 86400);
        synchronized (state) {
            state.records("vote").add(v);
        }
        JsonObject data = new JsonObject();
        data.addProperty("left_vote_num", left - num);
        return ApiRoutes.Reply.ok(data);
    }

    // ── the read task ────────────────────────────────────────────────

    /**
     * obj_id, obj_type, progress, duration: a signed-in user who reads a work to its end (progress
     * 100) the first time earns the read task's copper, kept until collected.
     */
    private static ApiRoutes.Reply finishReadTask(BackendState state, ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        if (state.work(objId, c.auth.userId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        if (c.auth.userId != null && c.intParam("progress", 0) >= 100) {
            synchronized (state) {
                boolean done = false;
                for (JsonObject t : state.records("read_task")) {
                    if (BackendState.str(t, "user_id").equals(c.auth.userId) && BackendState.str(t, "obj_id").equals(objId)) done = true;
                }
                if (!done) {
                    JsonObject t = new JsonObject();
                    t.addProperty("user_id", c.auth.userId);
                    t.addProperty("obj_id", objId);
                    t.addProperty("copper", READ_TASK_COPPER);
                    t.addProperty("collected", false);
                    state.records("read_task").add(t);
                }
            }
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    /**
     * AccessTokenForm → TaskRewardInfo {copper_num, jump_url}: the copper not yet collected; collect
     * takes it into the user's wallet (an income record, as MiscRoutes keeps them).
     */
    private static ApiRoutes.Reply taskReward(BackendState state, ApiRoutes.Call c, boolean collect) {
        int copper = 0;
        synchronized (state) {
            for (JsonObject t : state.records("read_task")) {
                if (!BackendState.str(t, "user_id").equals(c.auth.userId) || t.get("collected").getAsBoolean()) continue;
                copper += t.get("copper").getAsInt();
                if (collect) t.addProperty("collected", true);
            }
            if (collect && copper > 0) MiscRoutes.earn(state, c.auth.userId, 1, copper, "阅读任务奖励");
        }
        JsonObject data = new JsonObject();
        data.addProperty("copper_num", copper);
        data.addProperty("jump_url", "{api}/h5/task.html");
        return ApiRoutes.Reply.ok(data);
    }

    // ── judge info, share reports ────────────────────────────────────

    /** obj_id, obj_type → JudgeInfo {s: the caller's judgement (-1 none, 0 dislike, 1 like), like, dislike}. */
    private static ApiRoutes.Reply judgeInfo(BackendState state, ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        if (state.work(objId, c.auth.userId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        int mine = -1, like = 0, dislike = 0;
        synchronized (state) {
            for (JsonObject j : state.records("judge")) {
                if (!BackendState.str(j, "obj_id").equals(objId)) continue;
                int s = j.get("s").getAsInt();
                if (s == 1) like++;
                if (s == 0) dislike++;
                if (BackendState.str(j, "user_id").equals(c.auth.userId)) mine = s;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("s", mine);
        data.addProperty("like", like);
        data.addProperty("dislike", dislike);
        return ApiRoutes.Reply.ok(data);
    }

    /** obj_id, obj_type, platform: keeps the share (the work then answers has_share 1 to the user). */
    private static ApiRoutes.Reply share(BackendState state, ApiRoutes.Call c) {
        String objId = c.param("obj_id");
        if (state.work(objId, c.auth.userId) == null) return ApiRoutes.Reply.error(BackendState.NOT_FOUND, "作品不存在");
        JsonObject s = new JsonObject();
        s.addProperty("user_id", c.auth.userId == null ? "" : c.auth.userId);
        s.addProperty("obj_id", objId);
        s.addProperty("obj_type", c.param("obj_type"));
        s.addProperty("platform", c.param("platform"));
        synchronized (state) {
            state.records("share").add(s);
        }
        return ApiRoutes.Reply.ok(new JsonObject());
    }

    private static boolean shared(BackendState state, String objId, String userId) {
        if (userId == null) return false;
        synchronized (state) {
            for (JsonObject s : state.records("share")) {
                if (BackendState.str(s, "obj_id").equals(objId) && BackendState.str(s, "user_id").equals(userId)) return true;
            }
        }
        return false;
    }
}
