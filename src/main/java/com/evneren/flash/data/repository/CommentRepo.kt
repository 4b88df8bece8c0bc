/*
 * Loads and posts comments for several content types and caches recommended comment words.
 * loadComments and sendComment share one numeric type switch (4, 2, 7 or 8, 9 or 10, otherwise
 * release), so a content id reaches the matching list and add endpoints under the same parameter
 * key. loadRecommendComments pages through word lists by itself, appending every non-empty page to
 * comments and pushing the list through commentsSubject, which hands the latest list to new
 * subscribers. After a send succeeds, CommentStatsReporter reports it using the code
 * CommentCodeMap holds for the type.
 */
package com.evneren.flash.data.repository

import android.content.Context
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.data.api.CommentApi
import com.evneren.flash.model.CommentData
import com.evneren.flash.model.CommentListData
import com.evneren.flash.model.CommentWord
import com.evneren.flash.model.CommentWordList
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.utils.ClickThrottle
import com.evneren.flash.utils.analytics.BiTracker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class CommentRepo(
    private val api: CommentApi,
    private val tokenStorage: TokenStore,
    private val appPreference: AppPreferencesImpl,
    private val context: Context
) {
    /**
     * Accumulates words across pages and is cleared only when page 1 arrives; subscribers receive
     * this same mutable list rather than a copy, so later pages change what they already hold.
     */
    private val comments = mutableListOf<CommentWord>()

    /**
     * Holds the subscription of the most recent recommended-word page; each page's request
     * replaces it.
     */
    internal var disposable: Disposable? = null

    /** Set once the recommended words have been loaded into [comments]. */
    val hasCachedComments = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * Its lastClickTime is set to 0 each time a recommended-word request is subscribed.
     */
    private val throttle = ClickThrottle(5000)

    val commentsSubject = BehaviorSubject.create<List<CommentWord>>()


    /**
     * Equality and hash use contentId alone, so two forms for one content item with different
     * messages, times or parents count as equal in sets and map keys.
     */
    class CommentForm(
        val contentType: Int,
        val contentId: String,
        var message: String,
        var time: Long,
        var parentId: String? = null,
        var parentMessage: String? = null
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            // Rejects null and any other class before the cast below.
            if (javaClass != other?.javaClass) {
                return false
            }

            other as CommentForm

            return contentId == other.contentId
        }


        override fun hashCode(): Int {
            return contentId.hashCode()
        }

        override fun toString(): String {
            return "CommentForm(contentType=$contentType, contentId=$contentId, message=$message, time=$time, parentId=$parentId, parentMessage=$parentMessage)"
        }

    }


    class CommentListMapper : Function<ResponseEnvelope<CommentListData>, List<CommentData>> {
        companion object {
            val instance = CommentListMapper()
        }

        override fun apply(t: ResponseEnvelope<CommentListData>): List<CommentData> {
            return t.data.list
        }
    }

    class CommentWordListMapper : Function<ResponseEnvelope<CommentWordList>, List<CommentWord>> {
        companion object {
            val instance =
                CommentWordListMapper()
        }

        override fun apply(t: ResponseEnvelope<CommentWordList>): List<CommentWord> {
            return t.data.list
        }
    }


    /**
     * Loads the given page and, from its success callback, the next one, so pages follow one after
     * another while each returns words. retry(3) resubscribes up to three more times after an
     * error before the empty error handler ends the chain.
     */
    fun loadRecommendComments(page: Int) {
        val map = mutableMapOf("pagesize" to "20", "page" to page.toString())
        disposable = api.getDefaultWordList(map)
            .map(CommentWordListMapper.instance)
            .subscribeOn(Schedulers.io())
            .retry(3)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                throttle.lastClickTime = 0L
            }
            .doOnNext {
                // Restarting from page 1 replaces the earlier words instead of appending
                // duplicates.
                if (page == 1) {
                    comments.clear()
                }

                // An empty page neither sets the flag nor emits, and the success callback also
                // stops paging on it.
                if (it.isNotEmpty()) {
                    comments.addAll(it)
                    hasCachedComments.set(true)
                    commentsSubject.onNext(comments)
                }
            }
            .doFinally {
                if (disposable?.isDisposed == true) disposable = null
            }
            .subscribe({
                // keep fetching following pages while they return words, up to page 6
                if (it.isNotEmpty() && page <= 5) {
                    loadRecommendComments(page + 1)
                }
            }, {
                // the list keeps what earlier pages loaded
            })
    }

    /**
     * Instance shortcut to the static loader, passing this repo.
     */
    fun loadComments(type: Int, contentId: String, lastId: String?, page: Int): Observable<List<CommentData>> =
        loadComments(this, type, contentId, lastId, page)

    /**
     * Sends [form] to the add-comment endpoint of the content's type, with the id under the same key as
     * the list; a reply also carries the danmu it answers. The comment event is reported on success.
     */
    fun sendComment(form: CommentForm, feed: FeedData): Observable<ResponseEnvelope<CommentData>> {
        // content_time carries the time as a decimal string; the parent keys are added only when
        // they are non-null.
        val map = mutableMapOf("message" to form.message, "content_time" to form.time.toString())
        form.parentId?.let { map.put("parent_id", it) }
        form.parentMessage?.let { map.put("parent_message", it) }
        // The id key has to match the endpoint: type 8 sends post_id to addPostComment, and an
        // unlisted type such as 1 falls back to release_id.
        val request = when (form.contentType) {
            4 -> {
                map.put("comic_id", form.contentId)
                api.addComicComment(map)
            }
            2 -> {
                map.put("single_id", form.contentId)
                api.addGameComment(map)
            }
            7, 8 -> {
                map.put("post_id", form.contentId)
                api.addPostComment(map)
            }
            9, 10 -> {
                map.put("content_id", form.contentId)
                api.addExternalComment(map)
            }
            else -> {
                map.put("release_id", form.contentId)
                api.addReleaseComment(map)
            }
        }
        // Reporting runs in doOnNext on the main thread, so it fires once per emitted response and
        // never on an error.
        return request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(CommentStatsReporter(form.contentType, form.contentId, feed))
    }

    /**
     * Reports only when CommentCodeMap has a code for the type; other types post without an event.
     * Tags are split on commas, and null tags pass through as null.
     */
    class CommentStatsReporter<T : Any>(
        private val type: Int,
        private val contentId: String,
        private val feed: FeedData
    ) : Consumer<T> {

        override fun accept(t: T) {
            CommentCodeMap.getCodeMap()[type]?.let {
                BiTracker.trackEvent(
                    "comment",
                    it,
                    contentId,
                    feed.authorId,
                    feed.tags?.split(","),
                    0
                )
            }
        }

    }

    companion object {

        @JvmStatic
        fun loadComments(
            repo: CommentRepo,
            type: Int,
            contentId: String,
            lastId: String?,
            page: Int
        ): Observable<List<CommentData>> {
            // no more than 2400 comments are loaded
            if (page * 100 > 2400) {
                // Page 24 (2400) still loads, while page 25 (2500) returns an empty list at once
                // without calling the API.
                return Observable.just(emptyList())
            }
            val map = mutableMapOf("pagesize" to "100", "page" to page.toString())
            // last_id is sent only when given, alongside the page number.
            lastId?.let { map.put("last_id", it) }

            val single = when (type) {
                4 -> {
                    map.put("comic_id", contentId)
                    repo.api.getComicCommentList(map)
                }
                2 -> {
                    map.put("single_id", contentId)
                    repo.api.getGameCommentList(map)
                }

                7, 8 -> {
                    map.put("post_id", contentId)
                    repo.api.getPostCommentList(map)
                }

                9, 10 -> {
                    map.put("content_id", contentId)
                    repo.api.getExternalCommentList(map)
                }
                else -> {
                    map.put("release_id", contentId)
                    repo.api.getReleaseCommentList(map)
                }
            }

            // Unlike sendComment, no observeOn is set, so the caller chooses the thread that
            // receives the list.
            return single.map(CommentListMapper.instance).subscribeOn(Schedulers.io())

        }

    }

}
