package com.evneren.flash.data.repository

import android.content.Context
import cn.almenex.common.utils.ServerHolder
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.data.api.ContentApi
import com.evneren.flash.model.feed.ComicInfoData
import com.evneren.flash.model.feed.FEED_TYPE_COMIC
import com.evneren.flash.model.feed.FEED_TYPE_EXT_IMAGE
import com.evneren.flash.model.feed.FEED_TYPE_EXT_VIDEO
import com.evneren.flash.model.feed.FEED_TYPE_LEMON_COMIC
import com.evneren.flash.model.feed.FEED_TYPE_LEMON_MOVIE
import com.evneren.flash.model.feed.FEED_TYPE_MOVIE
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.FeedListData
import com.evneren.flash.model.feed.JudgeInfo
import com.evneren.flash.model.feed.MovieInfoData
import com.evneren.flash.model.feed.PostData
import com.evneren.flash.model.feed.ReleaseContentData
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import com.evneren.lib.bi.JsonHelper as JsonUtils

/**
 * Feeds of the home lists and the reader: the loaded feeds, their detail by type, likes, shares
 * and read progress. The content API here is also called FeedService.
 */
class FeedRepository(
    val feedService: ContentApi,
    val tokenStorage: TokenStore,
    val appSettings: AppPreferencesImpl,
    private val appDirectories: AppDirectories,
    private val context: Context
) {
    private val prefs = context.applicationContext.getSharedPreferences("feed_prefs", Context.MODE_PRIVATE)

    /**
     * The feeds loaded so far; a published work is put at the head.
     */
    val feedList: MutableList<FeedData> = CopyOnWriteArrayList()

    /**
     * Every feed that was added or changed (published, liked, lemon count...).
     */
    val feedEvents: PublishSubject<FeedData> = PublishSubject.create()

    val feedUpdates: Observable<FeedData>
        get() = feedEvents

    /**
     * The feeds read in this run, oldest first.
     */
    private val histories: MutableList<FeedData> = CopyOnWriteArrayList()

    /**
     * Danmaku speed level chosen in the reader (default 2).
     */
    var danmuSpeed: Int
        get() = prefs.getInt("k_danmu_speed", 2)
        set(value) = prefs.edit().putInt("k_danmu_speed", value).apply()

    val danmuSpeedLevel: Int
        @JvmName("danmuSpeedLevel") get() = danmuSpeed

    fun getDanmuSpeedLevel(): Int = danmuSpeed

    fun saveSpeed(speed: Int) {
        danmuSpeed = speed
    }

    fun findFeedById(id: String): FeedData? = feedList.firstOrNull { it.id == id }

    /**
     * The first page a category loaded last (kept by FeedListStepTwo and FeedListStepFive), shown
     * while the category loads again; nothing when the category has none yet.
     */
    fun getCachedFeedList(cateId: String): Observable<FeedListData> {
        return Observable.defer {
            val file = feedCacheFile(cateId)
            if (file.exists()) Observable.just(JsonUtils.fromJson(file.readText(), FeedListData::class.java)) else Observable.empty()
        }
    }

    private fun feedCacheFile(cateId: String) = File(appDirectories.cacheDir, "feed_list_$cateId")

    private fun cacheFeedList(cateId: String, data: FeedListData) {
        feedCacheFile(cateId).writeText(JsonUtils.toJson(data))
    }

    fun getHistories(): Observable<List<FeedData>> = Observable.just(histories.toList())

    fun fetchComic(id: String): Observable<ComicInfoData> {
        return feedService.getComicSingleInfo(mapOf("comic_id" to id))
            .subscribeOn(Schedulers.io())
            .map { it.data.info }
            .map { info ->
                // data_json / motion_json are the keys of the comic's JSON files; comicData is built from them.
                info.staticJsonData = info.dataJson?.takeIf { it.isNotBlank() }
                    ?.let { feedService.fetchUrl(ServerHolder.getUrls().toAbsolute(it)).blockingFirst().asJsonObject }
                info.motionJsonData = info.motionJson?.takeIf { it.isNotBlank() }
                    ?.let { feedService.fetchUrl(ServerHolder.getUrls().toAbsolute(it)).blockingFirst().asJsonObject }
                info.comicData = ComicJsonBuilder.buildComicJson(info.staticJsonData, info.motionJsonData)?.comicData
                info
            }
    }

    fun fetchGameSingle(id: String): Observable<MovieInfoData> {
        return feedService.getGameSingleInfo(mapOf("single_id" to id))
            .subscribeOn(Schedulers.io())
            .map { it.data.info }
    }

    fun fetchPost(id: String): Observable<PostData> {
        return feedService.getPostInfo(mapOf("post_id" to id))
            .subscribeOn(Schedulers.io())
            .map { it.data.info }
    }

    fun fetchExternalContent(id: String): Observable<PostData> {
        return feedService.getExternalContentInfo(mapOf("content_id" to id))
            .subscribeOn(Schedulers.io())
            .map { it.data.info }
    }

    /**
     * A post or an external content, by feed type.
     */
    fun fetchByType(id: String, type: Int): Observable<PostData> {
        return if (type == FEED_TYPE_EXT_IMAGE || type == FEED_TYPE_EXT_VIDEO) fetchExternalContent(id) else fetchPost(id)
    }

    fun fetchReleaseContent(id: String, type: Int): Observable<ReleaseContentData> {
        return feedService.getReleaseContentInfo(mapOf("release_id" to id, "type" to "$type"))
            .subscribeOn(Schedulers.io())
            .map { it.data.info }
    }

    fun getJudgeInfo(id: String, type: Int): Observable<JudgeInfo> {
        return feedService.getJudgeInfo(mapOf("obj_id" to id, "obj_type" to "$type"))
            .subscribeOn(Schedulers.io())
            .map { it.data }
    }

    /**
     * Likes the feed with the like endpoint of its type; on success the feed is marked liked and
     * published on feedEvents.
     */
    fun likeFeed(feed: FeedData): Observable<Boolean> {
        val params = mapOf("obj_id" to feed.id, "obj_type" to "${feed.type}")
        val call = when (feed.type) {
            FEED_TYPE_MOVIE, FEED_TYPE_LEMON_MOVIE -> feedService.likeGameSingle(params)
            FEED_TYPE_COMIC, FEED_TYPE_LEMON_COMIC -> feedService.likeComicSingle(params)
            FEED_TYPE_EXT_IMAGE, FEED_TYPE_EXT_VIDEO -> feedService.likeExternalContent(params)
            11, 12, 51 -> feedService.likeReleaseContent(params)
            else -> feedService.likePost(params)
        }
        return call.subscribeOn(Schedulers.io())
            .map { it.data }
            .doOnNext {
                feed.liked = true
                feedEvents.onNext(feed)
            }
    }

    /**
     * Tells the server the feed was shared to platform, with the share endpoint of its type.
     */
    fun shareFeed(type: Int, id: String, platform: Any?): Observable<Any> {
        val params = mapOf("obj_id" to id, "obj_type" to "$type", "platform" to "$platform")
        val call = when (type) {
            FEED_TYPE_MOVIE, FEED_TYPE_LEMON_MOVIE -> feedService.shareGameSingle(params)
            FEED_TYPE_COMIC, FEED_TYPE_LEMON_COMIC -> feedService.shareComicSingle(params)
            FEED_TYPE_EXT_IMAGE, FEED_TYPE_EXT_VIDEO -> feedService.shareExternalContent(params)
            11, 12, 51 -> feedService.shareReleaseContent(params)
            else -> feedService.sharePost(params)
        }
        return call.subscribeOn(Schedulers.io()).map { it.data ?: Unit }
    }

    fun reportShare(type: Int, id: String, platform: Any?): Observable<Any> = shareFeed(type, id, platform)

    /**
     * Reports how far a feed was read (finishes the read task) and records it in the history.
     */
    fun reportReadProgress(type: Int, id: String, progress: Int, duration: Long) {
        findFeedById(id)?.let { feed ->
            histories.remove(feed)
            histories.add(feed)
        }
        feedService.finishReadTask(mapOf("obj_id" to id, "obj_type" to "$type", "progress" to "$progress", "duration" to "$duration"))
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { }, Consumer { })
    }

    /**
     * Recommend list: keeps only the feeds validateFeedData accepts.
     */
    class FeedListStepOne(private val repo: FeedRepository) :
        Function<ResponseEnvelope<FeedListData>, ResponseEnvelope<FeedListData>> {
        override fun apply(t: ResponseEnvelope<FeedListData>): ResponseEnvelope<FeedListData> {
            t.data.list = t.data.list.filter { validateFeedData(it) }
            return t
        }
    }

    /**
     * Recommend list: stamps the page and keeps the feeds (page 1 replaces them and is cached as
     * the "-1" category's) and the act id.
     */
    class FeedListStepTwo(private val repo: FeedRepository, private val page: Int) :
        Function<ResponseEnvelope<FeedListData>, ResponseEnvelope<FeedListData>> {
        override fun apply(t: ResponseEnvelope<FeedListData>): ResponseEnvelope<FeedListData> {
            t.data.page = page
            if (page == 1) {
                repo.feedList.clear()
                repo.cacheFeedList("-1", t.data)
            }
            repo.feedList.addAll(t.data.list)
            t.data.actId?.let { actId = it }
            return t
        }
    }

    /**
     * Recommend list: logs the act id of the loaded page.
     */
    object FeedListStepThree : Consumer<ResponseEnvelope<FeedListData>> {
        override fun accept(t: ResponseEnvelope<FeedListData>) {
            cn.almenex.common.utils.Logger.debug("FeedRepository", "feed list page=${t.data.page} act_id=${t.data.actId}")
        }
    }

    /**
     * Zone list: keeps only the feeds validateFeedData accepts.
     */
    class FeedListStepFour(private val repo: FeedRepository) :
        Function<ResponseEnvelope<FeedListData>, ResponseEnvelope<FeedListData>> {
        override fun apply(t: ResponseEnvelope<FeedListData>): ResponseEnvelope<FeedListData> {
            t.data.list = t.data.list.filter { validateFeedData(it) }
            return t
        }
    }

    /**
     * Zone list: stamps the page and keeps the feeds; page 1 is cached as the zone's.
     */
    class FeedListStepFive(private val repo: FeedRepository, private val page: Int, private val cateId: String) :
        Function<ResponseEnvelope<FeedListData>, ResponseEnvelope<FeedListData>> {
        override fun apply(t: ResponseEnvelope<FeedListData>): ResponseEnvelope<FeedListData> {
            t.data.page = page
            if (page == 1) repo.cacheFeedList(cateId, t.data)
            repo.feedList.addAll(t.data.list)
            return t
        }
    }

    companion object {
        /**
         * The act id of the last recommend list (BI "act_id").
         */
        @Volatile
        private var actId: String = ""

        @JvmStatic
        fun getActId(): String = actId

        /**
         * True when the read-style A/B test chose the new reader.
         */
        @JvmStatic
        fun isNewReadStyle(): Boolean = AbTestRepository.getRecAbTest()?.readStyleAbTest?.isNewStyle() == true

        /**
         * A feed can be shown when it has an id.
         */
        @JvmStatic
        fun validateFeedData(feed: FeedData): Boolean = feed.id.isNotEmpty()
    }
}
