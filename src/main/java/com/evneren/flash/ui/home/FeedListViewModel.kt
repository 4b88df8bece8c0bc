/*
 * Backs one feed category's list screen: a paged list whose pages come from the network while a
 * cached copy fills the gap. The page loader picks the recommend or the zone request by category
 * id, cancels the cache load once network data arrives, and zips in express ads for later pages as
 * the category's A/B settings say. Ads get listeners that report show, click and render results
 * through eventChannel, and an ad that fails to render is removed and destroyed. Scrolling and
 * display callbacks queue shown feeds whose details are preloaded once the list rests. State
 * shared across these paths is the bound category, the paged list and the disposables cleared in
 * onCleared.
 */
package com.evneren.flash.ui.home

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.network.NetType
import cn.almenex.common.network.NetTypeListener
import cn.almenex.common.network.NetworkMonitor
import cn.almenex.common.utils.Logger
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cyvario.data_sdk.exception.ApiException
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.R
import com.evneren.flash.config.AdSdkManager
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.AdRepository
import com.evneren.flash.data.repository.BannerRepository
import com.evneren.flash.data.repository.FeedCateRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.feed.FEED_TYPE_COMIC
import com.evneren.flash.model.feed.FEED_TYPE_MOVIE
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.FeedListData
import com.evneren.flash.ui.base.PagedListData
import com.evneren.flash.utils.ClickThrottle
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.lib.core.app.AppContext
import com.evneren.lib.core.app.DeviceInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class FeedListViewModel constructor(
    private val feedRepo: FeedRepository,
    private val userRepo: UserRepo,
    private val feedCateRepo: FeedCateRepository,
    private val abTestRepo: AbTestRepository,
    private val adsRepo: AdRepository,
    private val context: Context,
    private val bannerRepo: BannerRepository,
    private val creationRepo: CreationRepository,
) : ViewModel(), NetTypeListener {
    var category: FeedCateData? = null
    var feedDisposable: Disposable? = null
    /**
     * Empty when no category is bound or its id is null; "-1" marks the recommend category
     * throughout this class.
     */
    val cateId: String
        get() {
            return category?.let { it.id ?: "" } ?: ""
        }
    /**
     * Volatile because besides the main-thread writers it is cleared in the feed request's
     * doOnNext, which is not observed on the main thread.
     */
    @Volatile
    internal var cacheDisposable: Disposable? = null

    /**
     * Each event is an (event name, arguments) pair, for example ("ad_002", ["fail"]).
     */
    val eventChannel = EventLiveData<Pair<String, Array<Any?>>>()
    /**
     * Page 1 never carries ads. For later pages zip waits for both the feed page and the ad list;
     * insertAd picks positions, and each callback puts ad[index] at offset in the copy, shifting
     * later feeds down.
     */
    val feedAdapter: PagedListData<Any> = PagedListData(loader = { page, size ->
        val feedListObservable = createFeedListObservable(page, size)
        if (page == 1) {
            feedListObservable.map { it }
        } else {
            val abTest = feedCateRepo.findAbTest(cateId)
            val adCount = abTest.getAdCount()
            if (adCount > 0) {
                // Ads load on the computation scheduler alongside the io-bound feed request.
                val adListObservable = createAdListObservable(adCount).subscribeOn(Schedulers.computation())
                Observable.zip(feedListObservable, adListObservable,
                    BiFunction<List<Any>, List<TTNativeExpressAd>, List<Any>> { fl, al ->
                        val newList = ArrayList(fl)
                        abTest.insertAd(al.size, fl.size) { offset, index ->
                            newList.add(offset, al[index])
                        }
                        newList
                    })
            } else {
                feedListObservable.map { it }
            }
        }
    })
    val feedItemLiveData = MutableLiveData<Any>()
    private val disposables = CompositeDisposable()
    val adLoadState = EventLiveData<Boolean>()

    /**
     * A false flag removes the first equal feed from items and appendedItems and republishes the
     * list with its paging state kept; a true flag appends the feed; a null feed does nothing.
     */
    val feedItemHandler: (Pair<FeedData?, Boolean>) -> Unit = {
        it.first?.let { feed ->
            if (!it.second) {
                val index = feedAdapter.items.indexOf(feed)
                val adapter = feedAdapter
                if (index >= 0 && index < adapter.items.size) {
                    val removed = adapter.items.removeAt(index)
                    if (removed != null) {
                        adapter.appendedItems.remove(removed)
                        val result = adapter._listData.value
                        // With no published result yet the feed is still dropped from items, but
                        // nothing is republished.
                        if (result != null) {
                            adapter._listData.postValue(
                                ListResult(adapter.items.toList(), result.noMoreData, result.page)
                            )
                        }
                    }
                }
            } else {
                feedAdapter.addData(feed)
            }
        }
    }

    init {
        disposables.add(
            feedRepo.feedUpdates.observeOn(AndroidSchedulers.mainThread()).subscribe {
                updateFeedItem(it)
            }
        )
        disposables.add(
            feedCateRepo.cateClickSubject.subscribe {
                adLoadState.setValue(true)
            }
        )
        // Paired with unregister in onCleared.
        NetworkMonitor.register(this)
        // 被移出列表的广告需要销毁
        feedAdapter.onLoaded = { items ->
            for (item in items) {
                if (item is TTNativeExpressAd) {
                    item.destroy()
                }
            }
        }
    }

    /**
     * loadBanners skips its request while this throttle is within its interval.
     */
    private val refreshThrottle = ClickThrottle(2L)

    /** Feeds shown since the list last came to rest; their details are preloaded once it rests. */
    private val displayedFeeds = LinkedHashSet<FeedData>()
    /**
     * Starts idle, so feeds shown before any scroll are preloaded at once.
     */
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE

    /**
     * Shows the category's cached first page until its first page comes from the network, which
     * disposes this load (createFeedListObservable).
     */
    fun bindCacheLoader(cateId: String?) {
        // Runs on the io scheduler and delivers on the main thread; completion clears the handle
        // through CancelCacheAction.
        cacheDisposable = feedRepo.getCachedFeedList(cateId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CachedFeedListConsumer(this), CacheLoadErrorHandler(this), CancelCacheAction(this))
    }

    /**
     * Works published or deleted (CreationRepository's changes) reach the category's list through
     * feedItemHandler: a deleted one leaves any list, a published one heads the recommend list ("-1").
     */
    fun bindFeedItemObserver(cateId: String?) {
        // The filter tests the cateId argument, not the bound category.
        disposables.add(creationRepo.observeDataChanges()
            .filter { !it.second || cateId == "-1" }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(InvokeConsumer(feedItemHandler)))
    }

    /** Opens the work in the reader that the read-style A/B flag picks. */
    fun onFeedClick(activity: Activity, feed: FeedData) {
        if (FeedRepository.isNewReadStyle()) {
            AppRouter.startV3Read(activity, feed)
        } else {
            AppRouter.startRead(activity, feed)
        }
    }

    /** A feed shown for the first time; its detail is preloaded while the list is at rest. */
    fun onDisplay(feed: FeedData) {
        // The set keeps one entry per feed, so a feed shown repeatedly during a scroll is queued
        // once.
        displayedFeeds.add(feed)
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) preloadDisplayed()
    }

    fun onScrollStateChanged(newState: Int) {
        scrollState = newState
        // Coming to rest flushes every feed displayed during the scroll.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) preloadDisplayed()
    }

    /**
     * Loads the detail of the shown movies, comics and releases into their feeds, where the reader
     * finds it (its "from preloaded" start); a failed load leaves the reader to fetch it.
     */
    private fun preloadDisplayed() {
        // Feeds that already hold a detail are dropped, and the set is emptied even for skipped
        // types or loads that later fail, so those are tried again only when displayed again.
        val feeds = displayedFeeds.filter { it.detail == null }
        displayedFeeds.clear()
        for (feed in feeds) {
            val detail: Observable<out Any> = when (feed.type) {
                FEED_TYPE_MOVIE -> feedRepo.fetchGameSingle(feed.id)
                // A comic response without comicData emits nothing, leaving detail null.
                FEED_TYPE_COMIC -> feedRepo.fetchComic(feed.id).filter { it.comicData != null }
                11, 12, 13, 14, 51 -> feedRepo.fetchReleaseContent(feed.id, feed.type)
                else -> continue
            }
            disposables.add(detail.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (feed.detail == null) feed.detail = it }, { Logger.warnWithThrowable(TAG, "preload:${feed.id}", it) }))
        }
    }

    fun refresh() {
        // Without a bound category neither the list nor the banners are requested.
        category ?: let {
            Logger.warn(TAG, "refresh: not bind FeedCateData")
            return
        }
        feedAdapter.refresh()
        loadBanners()
    }

    private fun loadBanners(){
        // Banners load only for the recommend category.
        if (cateId != "-1"){
            return
        }
        if (refreshThrottle.isWithinInterval()){
            return
        }
        // An empty result still calls setData with an empty list, while an error only logs and
        // leaves setData uncalled.
        val banner = bannerRepo.getBannerList("4").observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.isNotEmpty()) {
                // 整个横幅列表作为一个条目
                feedAdapter.setData(listOf(it))
            } else {
                feedAdapter.setData(emptyList())
            }
        }, { Logger.warnWithThrowable(TAG, "banner", it) })
        disposables.add(banner)
    }

    override fun onCleared() {
        NetworkMonitor.unregister(this)
        // Disposes the feed-update, category-click, creation-change, preload and banner
        // subscriptions.
        disposables.clear()
        feedDisposable?.dispose()
        super.onCleared()
    }

    override fun onNetTypeChanged(type: NetType, oldType: NetType) {
        // Refreshes only when the network returns from NONE while the load-more state equals 0;
        // every other change is ignored.
        if (oldType == NetType.NONE && feedAdapter.loadMoreState.value == 0) {
            refresh()
        }
    }


    private fun createFeedListObservable(page: Int, pageSize: Int): Observable<List<Any>> {
        // The recommend category uses the recommend endpoint without zone_id; every other category
        // sends its id as zone_id through a different step chain.
        val step1: Observable<ResponseEnvelope<FeedListData>> = if (cateId == "-1") {
            val params = mapOf(
                "page" to "$page",
                "pagesize" to "$pageSize",
                "app_key" to (feedRepo.appSettings.getAppKey() ?: "YOUR_APP_KEY"),
                "scene_id" to "2001",
                "device_token" to DeviceInfo.getDeviceId2()
            )
            feedRepo.feedService.getRecommendContentList(params)
                .map(FeedRepository.FeedListStepOne(feedRepo))
                .map(FeedRepository.FeedListStepTwo(feedRepo, page))
                .subscribeOn(Schedulers.io())
                .doOnNext(FeedRepository.FeedListStepThree)
        } else {
            val params = mapOf(
                "zone_id" to cateId,
                "page" to "$page",
                "pagesize" to "$pageSize",
                "app_key" to (feedRepo.appSettings.getAppKey() ?: "YOUR_APP_KEY"),
                "scene_id" to "2001",
                "device_token" to DeviceInfo.getDeviceId2()
            )
            feedRepo.feedService.getZoneContentList(params)
                .map(FeedRepository.FeedListStepFour(feedRepo))
                .map(FeedRepository.FeedListStepFive(feedRepo, page, cateId))
                .subscribeOn(Schedulers.io())
        }

        return step1.map<List<Any>> {
            it.data.list
        }.map { list ->
            if (list.isEmpty() && page == 1) {
                throw ApiException(0, AppContext.getApplication().getString(R.string.error_msg_data))
            } else {
                list
            }
        }.doOnNext {
            Logger.debug(TAG, "loadFeedList: cancel load cache")
            // Any page reaching here, first or later, cancels the cache load; later pages find the
            // handle already null.
            cacheDisposable?.dispose()
            cacheDisposable = null
        }
    }

    private fun reportAdLoadResult(success: Boolean) {
        Logger.debug(TAG, "onAdLoadResult:$success")
        eventChannel.setValue(EVENT_AD_002 to arrayOf<Any?>(if (success) "success" else "fail"))
    }

    private fun createAdListObservable(adCount: Int): Observable<List<TTNativeExpressAd>> {
        // Half the screen width less 24dp: on a 1080px screen at density 3, (1080 - 72) / 2 =
        // 504px.
        val imageWidth =
            (context.resources.displayMetrics.widthPixels - context.resources.displayMetrics.density * 24f) / 2f
        // Sent before the SDK check, so it is reported even when no ads can load.
        eventChannel.setValue(EVENT_AD_001 to arrayOf<Any?>(adCount))
        val width = imageWidth.toInt()
        val adListObservable: Observable<List<TTNativeExpressAd>> = if (!AdSdkManager.isInitialized()) {
            // An uninitialized SDK yields an empty list, which still passes doOnNext below and
            // reports success.
            Observable.just(emptyList())
        } else {
            // Clamped to at least 1 so the division never enlarges the width; 504px at density 3
            // gives 168 for the express view, with height 0.
            val density = Math.max(1f, context.resources.displayMetrics.density)
            val slot = AdSlot.Builder()
                .setAdCount(adCount)
                .setImageAcceptedSize(640, 640)
                .setExpressViewAcceptedSize(width / density, 0f / density)
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .build()
            val adNative: TTAdNative = AdSdkManager.getAdManager().createAdNative(context)
            Observable.create(AdRepository.ExpressAdSource(adNative, slot))
        }
        return adListObservable
            .doOnNext {
                // Each ad gets its listener before render, so render callbacks reach this view
                // model.
                it?.forEach { ad ->
                    ad.setExpressInteractionListener(FeedAdInteractionListener(this, ad))
                    ad.render()
                }
                reportAdLoadResult(true)
            }
            .doOnError {
                reportAdLoadResult(false)
            }.onErrorReturn {
                Logger.warnWithThrowable(TAG, "加载广告失败", it)
                emptyList()
            }
    }

    /**
     * Forwards one ad's callbacks to the view model's analytics events; a failed render also takes
     * the ad out of the list and destroys it.
     */
    class FeedAdInteractionListener constructor(
        private val vm: FeedListViewModel,
        private val ad: TTNativeExpressAd
    ) : TTNativeExpressAd.ExpressAdInteractionListener {

        override fun onAdClicked(view: View?, type: Int) {
            vm.reportAdClick(ad)
        }

        override fun onAdShow(view: View?, type: Int) {
            vm.reportAdShow(ad)
        }

        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
            vm.reportAdRender(true)
        }

        override fun onRenderFail(view: View?, msg: String, code: Int) {
            // removeAd takes the ad out of the list before destroying it.
            vm.removeAd(ad)
            vm.reportAdRender(false)
        }
    }

    private fun reportAdShow(ad: TTNativeExpressAd) {
        eventChannel.setValue(EVENT_AD_004 to arrayOf<Any?>(ad.interactionType))
    }

    private fun reportAdClick(ad: TTNativeExpressAd) {
        eventChannel.setValue(EVENT_AD_005 to arrayOf<Any?>(ad.interactionType))
    }

    private fun reportAdRender(success: Boolean) {
        eventChannel.setValue(EVENT_AD_003 to arrayOf<Any?>(if (success) "success" else "fail"))
    }

    /** Takes [item] out of the list and publishes the rest. */
    private fun PagedListData<Any>.removeItem(item: Any) {
        // remove returns false for an absent item, and then nothing is republished; the value is
        // set directly, which LiveData allows only on the main thread, keeping noMoreData and the
        // current page.
        if (items.remove(item)) {
            appendedItems.remove(item)
            _listData.value = ListResult(items.toList(), noMoreData, currentPage)
        }
    }

    fun removeAd(ad: TTNativeExpressAd) {
        feedAdapter.removeItem(ad)
        ad.destroy()
    }

    private fun updateFeedItem(feed: FeedData) {
        val items = feedAdapter.items
        // indexOf matches by equals; an absent feed gives -1 and getOrNull returns null, so only a
        // listed copy's liked fields change.
        val index = items.indexOf(feed)
        val item = items.getOrNull(index)
        if (item != null && item is FeedData) {
            item.liked = feed.liked
            item.likedCount = feed.likedCount
        }
        // Published even when the feed is not in this list.
        feedItemLiveData.value = feed
    }

    companion object {
        // 请求广告
        private const val EVENT_AD_001 = "ad_001"

        // 广告加载结果
        private const val EVENT_AD_002 = "ad_002"

        // 广告渲染结果
        private const val EVENT_AD_003 = "ad_003"

        // 广告曝光
        private const val EVENT_AD_004 = "ad_004"

        // 广告点击
        private const val EVENT_AD_005 = "ad_005"
        internal const val TAG = "FeedListViewModel"

        @JvmStatic
        fun trackFeedShow(feed: FeedData) {
            // Feeds whose type has no entry in the tracker's type map are not tracked.
            BiTracker.getFeedTypeMap()[feed.type] ?: return
            BiTracker.trackFeedEvent("show", feed, 0, 0)
        }
    }

}
