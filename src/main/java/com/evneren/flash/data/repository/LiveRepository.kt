/*
 * Wraps the live-room HTTP APIs in RxJava Observables, doing most network work on the io scheduler
 * and turning response envelopes into model objects or Boolean flags. It also keeps an in-memory
 * list of recommended live ids. getLiveList fills that list on the main thread, and getNextLive
 * and hasOtherLive read it to step between rooms, so they see no ids until getLiveList has
 * delivered. The nested Function objects are reusable mappers and flatMap steps, and several call
 * back into the repository's API fields, for example to attach a group id or to fetch LiveInfo for
 * a StudioInfo.
 */
package com.evneren.flash.data.repository

import cn.almenex.common.utils.Md5Utils
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.data.api.LiveApi
import com.evneren.flash.data.api.LocationApi
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.data.upload.DownloaderProvider
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.model.ListData
import com.evneren.flash.model.UserTagList
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.model.live.BgImageList
import com.evneren.flash.model.live.EditBgImageForm
import com.evneren.flash.model.live.IMUserSign
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.model.live.LiveStatInfo
import com.evneren.flash.model.live.LiveThemeListData
import com.evneren.flash.model.live.LiveUpdateForm
import com.evneren.flash.model.live.Location
import com.evneren.flash.model.live.StudioInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

class LiveRepository(
    internal val liveApiService: LiveApi,
    internal val lbsApiService: LocationApi,
    private val apiService: UserApi,
    internal val currentUser: UserProfileRepository,
    internal val tokenStorage: TokenStore,
    private val downloaderManager: DownloaderProvider,
    internal val uploadManager: UploaderProvider,
    private val fileConfig: AppDirectories
) {
    /**
     * Recommended live ids in server order, replaced whole by getLiveList. While it is empty,
     * getNextLive errors and hasOtherLive returns false.
     */
    private val liveIds = mutableListOf<String>()

    fun updateLive(form: LiveUpdateForm): Observable<Boolean> {
        // Any emitted response becomes true; a failed request reaches subscribers only as an
        // error.
        return liveApiService.editStudioInfo(form).map { true }
            .subscribeOn(Schedulers.io())
    }

    fun startLive(liveId: String): Observable<Boolean> {
        return liveApiService.startBroadcasting(mapOf("live_id" to liveId)).map { true }
            .subscribeOn(Schedulers.io())
    }

    fun visitorLeave(liveId: String): Observable<Boolean> {
        return liveApiService.visitorLeaveBroadcast(mapOf("live_id" to liveId))
            .map {
                // Unlike updateLive and startLive, this passes on the envelope's own success flag,
                // so a response that arrives but reports failure yields false.
                it.isSuccess
            }
            .subscribeOn(Schedulers.io())
    }

    fun getLiveInfo(liveId: String): Observable<LiveInfo> {
        // The requested id is written back into studioInfo, when present. Later steps such as
        // JoinGroupFunction and LiveInfoFetcher require a non-null liveId and read it from there.
        return liveApiService.getStudioInfo(mapOf("live_id" to liveId))
            .map { it.data }
            .map { it.also { it.studioInfo?.liveId = liveId } }
            .subscribeOn(Schedulers.io())
    }

    fun sendGift(giftId: String, liveId: String, num: Int): Observable<Any> {
        // The map is built when sendGift is called, so the access token is read on the caller's
        // thread at that moment, not at subscription. click_num is always sent as 0.
        return liveApiService
            .giveGift(
                mapOf(
                    "access_token" to tokenStorage.getToken().accessToken,
                    "gift_id" to giftId,
                    "live_id" to liveId,
                    "single_num" to num.toString(),
                    "click_num" to "0"
                )
            )
            .map { it.data }
            .subscribeOn(Schedulers.io())
    }

    fun getBackgroundMusicList(page: Int, size: Int): Observable<List<BackgroundMusicData>> {
        // Page and size are sent as strings, and only the list inside the data object is emitted.
        return liveApiService.getBackgroundMusicList(
            mapOf(
                "page" to page.toString(),
                "pagesize" to size.toString()
            )
        )
            .map { it.data.list }
            .subscribeOn(Schedulers.io())
    }

    fun downloadBgm(bgm: BackgroundMusicData): Observable<File> {
        return Observable.just(bgm.musicUrl)
            .map {
                // The name depends only on the URL, so the same URL always maps to the same cache
                // file. A last path segment with no dot gives that whole segment as the suffix.
                val md5 = Md5Utils.md5(it)
                val suffix = it.substringAfterLast("/").substringAfterLast(".")
                // For a URL ending in song.mp3, the file is live_bgm_<md5 of URL>.mp3 in the cache
                // directory.
                val file = File(fileConfig.cacheDir, "live_bgm_$md5.$suffix")
                downloaderManager.create()
                    .download(it, file)
                // The target path is emitted after the downloader call returns, and the whole
                // block runs on the io scheduler.
                file
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Emits the number of recommended ids, delivered on the main thread after liveIds has been
     * replaced.
     */
    fun getLiveList(): Observable<Int> {
        return liveApiService.getRecLiveBroadcastIdList()
            .map { it.data.list }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The list is replaced whole on the main thread before the count is delivered,
                // so getNextLive and hasOtherLive see the latest list once the count
                // arrives.
                liveIds.clear()
                liveIds.addAll(it)
            }
            .map { it.size }
    }

    /**
     * Both subscribe callbacks are empty, so the result and any error are discarded and the caller
     * gets nothing back.
     */
    fun shareLive(plat: String, liveId: String) {
        liveApiService.shareStudioInfo(
            mapOf(
                "channel" to plat,
                "live_id" to liveId
            )
        )
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    fun getLiveDetail(): Observable<LiveThemeListData> {
        return liveApiService.getLiveDecoration()
            .map { it.data }
            .subscribeOn(Schedulers.io())
    }

    fun getCityByIp(): Observable<Location> {
        // The JSON must hold content.address_detail with province and city, and content.point with
        // x and y. A missing member makes the stream error.
        return lbsApiService.getIpLocation(null, "YOUR_BAIDU_MAP_AK")
            .map { json ->
                val content: JsonObject = json.asJsonObject.getAsJsonObject("content")
                val address: JsonObject = content.getAsJsonObject("address_detail")
                val point: JsonObject = content.getAsJsonObject("point")
                val province = address["province"].asString
                val city = address["city"].asString
                val y = point["y"].asDouble
                val x = point["x"].asDouble
                // y is passed as latitude and x as longitude, matching the lat, lng order that
                // AddressComponentLocationMapper uses.
                Location(y, x, city, province)
            }
            .subscribeOn(Schedulers.io())
    }

    fun getNextLive(currentLiveId: String, direction: Int): Observable<LiveInfo> {
        // No subscribeOn is applied before the index is chosen, so liveIds is read on the
        // subscribing thread; only getLiveInfo moves to io.
        return Observable.just(currentLiveId)
            .map {
                if (liveIds.isEmpty()) {
                    throw RuntimeException("没有更多直播了")
                }
                // If currentLiveId is not in the list, index stays 0 and the first id is chosen.
                var index = 0
                for (i in liveIds.indices) {
                    if (liveIds[i] == currentLiveId) {
                        index = i + direction
                        break
                    }
                }
                // wrap around at both ends of the list
                if (index >= liveIds.size) {
                    // Wrapping resets to an end rather than taking a remainder. With 3 ids and the
                    // current id at index 2, direction 1 gives 3, which becomes 0, and direction 2
                    // gives 4, which also becomes 0.
                    index = 0
                }
                if (index < 0) {
                    // Stepping back from index 0 with direction -1 gives -1, which becomes the
                    // last index.
                    index = liveIds.size - 1
                }
                index
            }
            .map {
                liveIds[it]
            }
            .flatMap { getLiveInfo(it) }
    }

    /**
     * Returns true when any id differs from currentLiveId. An empty list, or one holding only that
     * id (even repeated), gives false.
     */
    fun hasOtherLive(currentLiveId: String): Boolean {
        for (otherId in liveIds) {
            if (otherId != currentLiveId) {
                return true
            }
        }
        return false
    }

    fun stopLive(liveId: String): Observable<Boolean> {
        // ConfirmMapper maps any delivered envelope to true, whatever its success flag.
        return liveApiService.stopBroadcasting(mapOf("live_id" to liveId))
            .map(ConfirmMapper)
            .subscribeOn(Schedulers.io())
    }

    fun getLiveStat(liveId: String): Observable<LiveStatInfo> {
        // LiveStatMapper casts the envelope data to LiveStatInfo, so other data types make the
        // stream error.
        return liveApiService.getStudioCloseInfo(mapOf("live_id" to liveId))
            .map(LiveStatMapper)
            .subscribeOn(Schedulers.io())
    }

    /** Follows the anchor of the room: api/live_broadcast/follow_anchor (live_id). */
    fun followAnchor(liveId: String): Observable<Any> {
        // RxJava 2 rejects null from map, so a null data field is replaced by a placeholder Any
        // and one item is still emitted.
        return liveApiService.followAnchor(mapOf("live_id" to liveId))
            .map { it.data ?: Any() }
            .subscribeOn(Schedulers.io())
    }

    companion object

    internal object StudioInfoMapper : Function<ResponseEnvelope<*>, StudioInfo> {

        override fun apply(t: ResponseEnvelope<*>): StudioInfo {
            // The cast is unchecked: null data or data of another type throws inside the stream
            // and surfaces as an error.
            return t.data as StudioInfo
        }

    }

    internal class JoinGroupFunction(
        private val repo: LiveRepository,
        private val accessToken: String
    ) :
        Function<StudioInfo, Observable<StudioInfo>> {

        /**
         * Requires studioInfo.liveId to be set, as getLiveInfo does. The returned group id is
         * stored on the same StudioInfo instance, which is then emitted. No scheduler is set, so
         * the request subscribes on the upstream thread.
         */
        override fun apply(studioInfo: StudioInfo): Observable<StudioInfo> {
            return repo.liveApiService
                .createGroup(
                    mapOf(
                        "live_id" to studioInfo.liveId!!,
                        "access_token" to accessToken
                    )
                )
                .map { it.data }
                .map { joined ->
                    studioInfo
                        .also { it.groupId = joined.groupId }
                }
        }

    }

    internal class LiveInfoFetcher(private val repo: LiveRepository) :
        Function<StudioInfo, Observable<LiveInfo>> {

        override fun apply(studioInfo: StudioInfo): Observable<LiveInfo> {
            // Refetches the full LiveInfo for the room; the !! throws if liveId is null.
            return repo.getLiveInfo(studioInfo.liveId!!)
        }

    }

    private object ConfirmMapper : Function<ResponseEnvelope<*>, Boolean> {
        override fun apply(t: ResponseEnvelope<*>): Boolean {
            return true
        }

    }

    /**
     * Behaves the same as ConfirmMapper: every envelope maps to true.
     */
    private object TrueMapper : Function<ResponseEnvelope<*>, Boolean> {

        override fun apply(t: ResponseEnvelope<*>): Boolean {
            return true
        }

    }

    private object IsSuccessMapper : Function<ResponseEnvelope<*>, Boolean> {
        override fun apply(t: ResponseEnvelope<*>): Boolean {
            // Passes through the envelope's success flag instead of assuming success.
            return t.isSuccess
        }
    }

    internal class EditBgImageFunction(private val repo: LiveRepository) :
        Function<String, Observable<String>> {

        override fun apply(t: String): Observable<String> {
            // Emits the input string back once the edit request emits, so the caller keeps the
            // value it set. The request runs on io.
            return repo.liveApiService.editBackground(EditBgImageForm(t))
                .subscribeOn(Schedulers.io())
                .map { t }
        }

    }

    internal object BgImageListMapper : Function<ResponseEnvelope<*>, BgImageList> {

        override fun apply(t: ResponseEnvelope<*>): BgImageList {
            return t.data as BgImageList
        }

    }

    internal class AddressComponentLocationMapper(
        private val lat: Double,
        private val lng: Double
    ) : Function<JsonElement, Location> {

        override fun apply(json: JsonElement): Location {
            // Only province and city come from the response; the coordinates are the ones given to
            // the constructor.
            val address: JsonObject = json.asJsonObject.getAsJsonObject("addressComponent")
            val province = address["province"].asString
            val city = address["city"].asString
            return Location(
                lat = lat, lng = lng, city = city, province = province
            )
        }

    }

    private object ListMapper : Function<ResponseEnvelope<*>, List<*>> {

        override fun apply(t: ResponseEnvelope<*>): List<*> {
            // Casts data to ListData and unwraps its list; element types are not checked.
            return (t.data as ListData<*>).list
        }

    }

    internal object UserTagsMapper : Function<ResponseEnvelope<*>, List<*>> {
        override fun apply(t: ResponseEnvelope<*>): List<*> {
            return (t.data as UserTagList).list
        }

    }

    private object UserSignMapper : Function<ResponseEnvelope<*>, String> {

        override fun apply(t: ResponseEnvelope<*>): String {
            // Extracts only the userSign string from the IMUserSign payload.
            return (t.data as IMUserSign).userSign
        }

    }

    private object LiveStatMapper : Function<ResponseEnvelope<*>, LiveStatInfo> {

        override fun apply(t: ResponseEnvelope<*>): LiveStatInfo {
            return t.data as LiveStatInfo
        }

    }

}
