/*
 * Keeps the home feed's category tabs in feedSubject, seeding it from a JSON cache file or one
 * default tab. refreshFeed fetches the tabs, stores the response's actId in a preference, rewrites
 * the cache, and publishes the list on the main thread once rec A/B data is available. findAbTest
 * and FeedCateLogConsumer later read that A/B data and actId back.
 */
package com.evneren.flash.data.repository

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.StringPreference
import com.evneren.flash.data.api.ContentApi
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.ListData
import com.evneren.flash.model.feed.RecAbTestData
import com.evneren.flash.model.feed.TabAdvertiseAbtest
import com.evneren.flash.utils.analytics.BiUtil
import com.cyvario.data_sdk.model.ResponseEnvelope
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class FeedCateRepository(
    private val feedApiService: ContentApi,
    private val fileConfig: AppDirectories,
    private val gson: Gson,
    private val abTestRepo: AbTestRepository,
    private val sharedPreference: SharedPreferences
) {

    /**
     * Persisted through StringPreference under "tabSceneActId", so the value written by
     * FeedListMapper outlives the process and is read back by FeedCateLogConsumer.
     */
    private var tabSceneActId: String? by StringPreference(sharedPreference, "tabSceneActId", null)

    /**
     * A BehaviorSubject replays the latest list to each new subscriber, so late observers still
     * get the cached or fetched tabs.
     */
    val feedSubject = BehaviorSubject.create<List<FeedCateData>>()
    val cateClickSubject = PublishSubject.create<FeedCateData>()

    private val cacheFile = File(fileConfig.fileDir, "home_feed_cate")

    private val defaultCates = listOf(FeedCateData("-1", "推荐"))

    private var lastFetchTime: Long = 0

    init {
        // Publish the cached categories first, falling back to the defaults
        Observable.just(cacheFile)
            .map {
                // A missing, unreadable or malformed cache file raises an error here, which
                // onErrorReturn turns into defaultCates.
                InputStreamReader(
                    FileInputStream(
                        it
                    ),
                    Charsets.UTF_8
                ).use { reader ->
                    gson.fromJson<List<FeedCateData>>(
                        reader, object : TypeToken<List<FeedCateData>>() {}.type
                    )
                }
            }
            .onErrorReturn { defaultCates }
            .subscribeOn(Schedulers.io())
            .subscribe { feedSubject.onNext(it) }
    }

    @SuppressLint("CheckResult")
    fun refreshFeed() {
        val time = System.currentTimeMillis()
        // Drops calls less than 1000 ms after the last accepted one: with a call accepted at 5000,
        // a call at 5800 returns here and one at 6000 goes through.
        if (time - lastFetchTime < 1000) {
            return
        }
        lastFetchTime = time

        val feedObservable = feedApiService.getHomeZoneList()
            .map(EnvelopeToListMapper)
            .map(FeedListMapper(this))
            .subscribeOn(Schedulers.io())

        val feedCacheObservable = feedObservable
            .doOnNext {
                cacheFile.writeText(gson.toJson(it))
            }
        // Reuses the rec A/B test already held by AbTestUtil and loads one only when none is
        // present.
        val abObservable = if (AbTestRepository.AbTestUtil.getRecAbTest() != null) {
            Observable.just(AbTestRepository.AbTestUtil.getRecAbTest()!!)
        } else {
            abTestRepo.loadRecAbTest()
        }

        // zip waits for one item from each source, so the fetched list is published only after the
        // A/B data arrives; retry(3) resubscribes to the A/B source up to three more times before
        // the error reaches the error callback.
        Observable.zip(
            abObservable.retry(3),
            feedCacheObservable,
            AbTestListCombiner
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ feedSubject.onNext(it) }, { })
    }

    fun onCateClicked(cate: FeedCateData) {
        cateClickSubject.onNext(cate)
    }

    private object EnvelopeToListMapper : Function<ResponseEnvelope<ListData<FeedCateData>>, ListData<FeedCateData>> {
        override fun apply(t: ResponseEnvelope<ListData<FeedCateData>>): ListData<FeedCateData> {
            return t.data
        }
    }

    private class FeedListMapper(private val owner: FeedCateRepository) :
        Function<ListData<FeedCateData>, List<FeedCateData>> {
        override fun apply(t: ListData<FeedCateData>): List<FeedCateData> {
            // Stores the response's actId before passing the list on, so the preference is updated
            // on every successful fetch.
            owner.tabSceneActId = t.actId
            return t.list
        }
    }

    private object AbTestListCombiner :
        BiFunction<RecAbTestData, List<FeedCateData>, List<FeedCateData>> {
        override fun apply(
            t1: RecAbTestData,
            t2: List<FeedCateData>
        ): List<FeedCateData> {
            // Returns the list unchanged; inside zip it only makes the feed wait for the A/B
            // source.
            return t2
        }
    }

    class FeedCateLogConsumer(private val owner: FeedCateRepository) :
        Consumer<List<FeedCateData>> {
        override fun accept(t: List<FeedCateData>) {
            // Reports the stored actId under a fixed scene id, sending an empty string when none
            // is stored, then each category whose scene info has both a scene id and an act id.
            BiUtil.putSceneAct("2001003", owner.tabSceneActId ?: "")
            t.forEach {
                if (it.sceneInfo?.scenceId != null && it.sceneInfo.actId != null) {
                    BiUtil.putSceneAct(it.sceneInfo.scenceId, it.sceneInfo.actId)
                }
            }
        }
    }

    fun findAbTest(id: String): TabAdvertiseAbtest {
        // Falls back to a TabAdvertiseAbtest with this id, an empty string and null when no rec
        // test is loaded or it has no entry for the id.
        return AbTestRepository.AbTestUtil.getRecAbTest()?.tabAdvertiseAbtest?.get(id)
            ?: TabAdvertiseAbtest(id, "", null)
    }
}
