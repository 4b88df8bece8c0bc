/*
 * Syncs emoji packages from the comment API into a local Room-style database and publishes the
 * resulting list through a per-instance BehaviorSubject. A remote fetch sends "last_time", runs
 * the reply through SyncResponseHandler then SyncSaveHandler, and returns the list reread from the
 * database. refreshEmojiPackages chains this with a local reload, which copies package size and
 * dynamic flag onto icons and registers their URLs. The companion's private helpers let the nested
 * function classes reach the repository's private fields. The constructor records itself as the
 * instance that getInstance returns.
 */
package com.evneren.flash.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.config.StringPreference
import com.evneren.flash.data.api.CommentApi
import com.evneren.flash.data.dao.EmojiDatabase
import com.evneren.flash.model.EmojiPackage
import com.evneren.flash.model.EmojiPackageList
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.lib.core.app.AppInfo
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class EmojiRepository(private val api: CommentApi, private val context: Context) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("emoji_pref", Context.MODE_PRIVATE)

    /**
     * Holds the app version name of the last non-empty sync; it is null before any such sync, and
     * that differs from any version, which forces a full fetch.
     */
    private var lastUpdateAppVertion by StringPreference(sharedPreferences, "last_update_version", null)

    private val emojiPackagesSubject = BehaviorSubject.create<List<EmojiPackage>>()

    /**
     * Each construction overwrites the shared instance, and getInstance returns null before the
     * first one.
     */
    init {
        instance = this
    }


    /**
     * Each fetch needs its own instance because syncTime is written by SyncResponseHandler and
     * read later by SyncSaveHandler in the same chain. The mapped value t is ignored in favour of
     * params, which is the same map here.
     */
    private class EmojiSyncFetcher(
        val repository: EmojiRepository,
        val params: Map<String, String>,
        val appVersion: String
    ) :
        Function<Map<String, String>, Observable<List<EmojiPackage>>> {
        var syncTime = 0L
        override fun apply(t: Map<String, String>): Observable<List<EmojiPackage>> {
            return EmojiRepository.getApi(repository).getEmojiPackageList(params)
                .map(SyncResponseHandler(this))
                .map(SyncSaveHandler(this))
                .subscribeOn(Schedulers.io())
        }
    }

    private class SyncResponseHandler(val fetcher: EmojiSyncFetcher) :
        Function<ResponseEnvelope<EmojiPackageList>, List<EmojiPackage>> {
        override fun apply(it: ResponseEnvelope<EmojiPackageList>): List<EmojiPackage> {
            val newEmojiPackages = it.data.list
            // The reply's time is kept only for a non-empty list; SyncSaveHandler stores it.
            if (newEmojiPackages.isNotEmpty()) {
                fetcher.syncTime = it.data.time
            }
            return newEmojiPackages
        }
    }

    private class SyncSaveHandler(val fetcher: EmojiSyncFetcher) :
        Function<List<EmojiPackage>, List<EmojiPackage>> {
        /**
         * Each icon gets its package id and its text-to-image URL is registered before insertion.
         * Time and version are stored only for a non-empty reply: with last_time 1000, an empty
         * reply leaves 1000, while a non-empty reply with time 5000 stores 5000.
         */
        override fun apply(t: List<EmojiPackage>): List<EmojiPackage> {
            t.forEach { pkg ->
                pkg.emojiList.forEach { e ->
                    e.packageId = pkg.id
                    EmojiHelper.saveEmojiUrl(e.text, e.image)
                }
            }
            EmojiRepository.saveEmojiPackages(t)
            if (t.isNotEmpty()) {
                EmojiRepository.saveLastUpdateTime(fetcher.repository, fetcher.syncTime)
                EmojiRepository.saveLastUpdateVersion(fetcher.repository, fetcher.appVersion)
            }
            // The returned list is the full local set reread from the database, not just this
            // reply.
            return EmojiRepository.queryEmojiPackages()
        }
    }

    fun fetchEmojiPackagesRemote(): Observable<List<EmojiPackage>> {
        val lastUpdateVersion = lastUpdateAppVertion
        val appVersion = AppInfo.getVersionName()
        // A new app version resets the sync time so that all packages are fetched again
        val params = mapOf(
            "last_time" to if (lastUpdateVersion != appVersion)
                "0" else sharedPreferences.getLong("last_time", 0L).toString()
        )
        return Observable.just(params)
            .flatMap(EmojiSyncFetcher(this, params, appVersion))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Emits once. If the database query throws, last_time resets to 0 so the next remote fetch
     * requests everything, and an empty list flows on.
     */
    fun loadLocalEmojiPackages() = Observable.just(1)
        .map {
            return@map try {
                EmojiRepository.queryEmojiPackages()
            } catch (e: Exception) {
                saveLastUpdateTime(this, 0)
                emptyList<EmojiPackage>()
            }
        }
        .map(EmojiIconPreparer)
        .subscribeOn(Schedulers.io())

    fun refreshEmojiPackages() {
        // After each remote sync the local set is reread. If it is still empty after a successful
        // sync, a second remote fetch runs and its result is published; after a failed sync the
        // local set is published as is.
        fetchEmojiPackagesRemote().subscribe({ _ ->
            loadLocalEmojiPackages()
                .flatMap(EmojiListToObservable(this))
                .subscribe(EmojiListSaver(this), Consumer<Throwable> { })
        }, { _ ->
            loadLocalEmojiPackages()
                .subscribe(EmojiListSaver(this), Consumer<Throwable> { })
        })
    }


    /**
     * Copies each package's size and isDynamic onto its icons and registers emojiUrl for the icon
     * text, falling back to image when emojiUrl is null or empty.
     */
    private object EmojiIconPreparer : Function<List<EmojiPackage>, List<EmojiPackage>> {
        override fun apply(packages: List<EmojiPackage>): List<EmojiPackage> {
            packages.forEach { pkg ->
                val size = pkg.size
                val isDynamic = pkg.isDynamic
                pkg.emojiList.forEach {
                    it.size = size
                    it.isDynamic = isDynamic
                    val emojiUrl = it.emojiUrl
                    if (!emojiUrl.isNullOrEmpty()) {
                        EmojiHelper.saveEmojiUrl(it.text, emojiUrl)
                    } else {
                        EmojiHelper.saveEmojiUrl(it.text, it.image)
                    }
                }
            }
            return packages
        }
    }

    private class EmojiListToObservable(private val repository: EmojiRepository) :
        Function<List<EmojiPackage>, Observable<List<EmojiPackage>>> {
        override fun apply(t: List<EmojiPackage>): Observable<List<EmojiPackage>> {
            // An empty local set after a successful sync triggers one more remote fetch, whose
            // reread list is then published instead.
            return if (t.isEmpty()) {
                repository.fetchEmojiPackagesRemote()
            } else {
                Observable.just(t)
            }
        }
    }

    private class EmojiListSaver(private val repository: EmojiRepository) : Consumer<List<EmojiPackage>> {
        override fun accept(t: List<EmojiPackage>) {
            // Publishing here is the only place the shown code feeds the subject.
            EmojiRepository.getEmojiPackagesSubject(repository).onNext(t)
        }
    }

    companion object {

        private var instance: EmojiRepository? = null

        fun getInstance(): EmojiRepository? = instance

        private fun getApi(repository: EmojiRepository): CommentApi {
            return repository.api
        }

        private fun getEmojiPackagesSubject(repository: EmojiRepository): BehaviorSubject<List<EmojiPackage>> {
            return repository.emojiPackagesSubject
        }

        private fun saveLastUpdateTime(repository: EmojiRepository, time: Long) {
            repository.sharedPreferences.edit().putLong("last_time", time).apply()
        }

        private fun saveLastUpdateVersion(repository: EmojiRepository, version: String) {
            repository.lastUpdateAppVertion = version
        }


        private fun saveEmojiPackages(emojiPackages: List<EmojiPackage>) {
            val emojiDao = EmojiDatabase.db.emojiDao()
            emojiDao.insertPackagesWithIcons(*emojiPackages.toTypedArray())
        }

        /**
         * Each package's emojiList is replaced by icons from the DAO. This runs on the calling
         * thread, which is an io thread in both chains above.
         */
        private fun queryEmojiPackages(): List<EmojiPackage> {
            val emojiDao = EmojiDatabase.db.emojiDao()
            val emojiPackages = emojiDao.getPackages()
            emojiPackages.forEach { pkg ->
                pkg.emojiList = emojiDao.getIcons(pkg.id, IntArray(1) { 1 })
            }
            return emojiPackages
        }
    }
}
