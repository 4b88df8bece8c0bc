/*
 * Holds the user's tag list and the pages of recommended tags for the tag editing screen. On
 * creation it listens to the repository's tag subject and fetches the current tags, and every
 * change to `tags` recomputes `remainingCount`. `addTag` validates a title and then appends it. A
 * recommended tag is appended directly; a typed tag is appended only after the repository's
 * `checkTagDisabled` returns true. `appendTag` calls `saveTags` only when `addingTag` was set.
 * `saveTags` reports progress through `saveState`. `loadPage` pages through recommended tags and
 * wraps back to page 1 after an empty page.
 */
package com.evneren.flash.ui.profile.tag

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.UserTag
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils

class TagEditViewModel(private val userRepo: UserRepo) : ViewModel() {

    companion object {
        /**
         * Cap on the user's tags; `remainingCount` is this minus the list size, so 3 tags give 2.
         */
        const val MAX_TAG_COUNT = 5
    }

    val tags: MutableLiveData<List<UserTag>> = MutableLiveData()
    val pagedTags: MutableLiveData<List<UserTag>> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val hasMore: MutableLiveData<Boolean> = MutableLiveData()
    val remainingCount: MutableLiveData<Int> = MutableLiveData()
    val saveState: MutableLiveData<Int> = MutableLiveData()
    private var currentPage: Int = 0
    /**
     * Local copy of the user's tags that the duplicate and cap checks in `addTag` read; it is
     * replaced on each change, never mutated in place.
     */
    var tagList: List<UserTag> = emptyList()

    /**
     * 为 true 时，标签添加成功后立即保存
     */
    var addingTag = false

    val submitting = MutableLiveData<Boolean>()

    private var userTagsDisposable: Disposable? = null

    init {
        hasMore.value = false
        remainingCount.value = MAX_TAG_COUNT
        loadPage()
        // Each emission of `tags` reposts the remaining count, e.g. 5 - 4 = 1.
        tags.observeForever {
            remainingCount.postValue(MAX_TAG_COUNT - it.size)
        }

        // Pushes from the repository replace the local list and refresh observers.
        userTagsDisposable = userRepo.userTagsSubject.subscribe {
            tagList = it
            tags.postValue(it)
        }

        userRepo.fetchUserTags()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnError {
                // On a fetch failure the current list is reposted so observers still receive a
                // value.
                tags.postValue(tagList)
                ToastUtils.show("获取标签失败")
            }
            ?.subscribe({
                tagList = it
                tags.postValue(tagList)
            }, {})
    }

    @SuppressLint("CheckResult")
    fun addTag(title: String, index: Int) {
        // Each early return clears `addingTag`, so a later append does not trigger a save meant
        // for this request.
        if (title.isBlank()) {
            addingTag = false
            return
        }
        // A sensitive-word check is still running, and it gates new additions.
        if (submitting.value == true) {
            addingTag = false
            return
        }

        val tag = UserTag(title)
        // A positive index marks a recommended tag, which skips the server check below.
        tag.isRecommend = index > 0
        // Duplicates are found through `UserTag` equality, which includes whatever fields its
        // `equals` compares.
        if (tagList.contains(tag)) {
            addingTag = false
            ToastUtils.show("标签重复")
            return
        }
        if (tagList.size >= MAX_TAG_COUNT) {
            ToastUtils.show("最多输入${MAX_TAG_COUNT}个标签")
            addingTag = false
            return
        }

        if (index > 0) {
            appendTag(tag)
            return
        }

        // Set before the check so repeated calls return early until the result or error clears it.
        submitting.value = true
        userRepo.checkTagDisabled(title)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                addingTag = false
                submitting.value = false
            }
            .subscribe({
                submitting.value = false
                if (it) {
                    appendTag(tag)
                } else {
                    ToastUtils.show("包含敏感用语，请检查后重试")
                    addingTag = false
                }
            }, {})
    }

    private fun appendTag(tag: UserTag) {
        // Builds a new list instead of changing the one already posted to observers.
        tagList = tagList.toMutableList().also { arrayList ->
            arrayList.add(tag)
        }
        // Assigned synchronously, so this must run on the main thread; the check result is
        // observed there.
        tags.value = tagList

        // Saves only when the caller asked for an immediate save, then clears the flag in either
        // case.
        if (addingTag) {
            saveTags()
        }
        addingTag = false
    }

    @SuppressLint("CheckResult")
    fun saveTags() {
        tagList.forEach {
            it.title
            it.isRecommend
        }
        // 1: 保存中，2: 保存成功，3: 保存失败
        saveState.postValue(1)
        // `saveState` goes to 1 before the request, 2 on a true result, and 3 on a false result or
        // an error.
        userRepo.updateUserTags(tagList)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e ->
                saveState.postValue(3)
                ToastUtils.show(ExceptionUtils.getMessage(e, "保存失败"))
            }
            .subscribe({ success ->
                if (success) {
                    saveState.postValue(2)
                } else {
                    saveState.postValue(3)
                    ToastUtils.show("保存失败")
                }
            }, {})
    }

    override fun onCleared() {
        userTagsDisposable?.dispose()
        super.onCleared()
    }

    @SuppressLint("CheckResult")
    fun loadPage() {
        // Requests the page after the last non-empty one, 12 tags per page.
        val targetPage = currentPage + 1
        loading.value = true
        userRepo.apiService.getRecommendTagList(
            mapOf(
                "page" to targetPage.toString(),
                "pagesize" to "12"
            )
        ).map(UserRepo.TagListExtractor).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { loading.value = false }
            .subscribe({
                loading.value = false
                // Page 1 with 7 tags gives false; page 2 with any count gives true.
                hasMore.value = it.size >= 12 || targetPage != 1
                // An empty later page resets paging and reloads page 1, so paging cycles; an empty
                // page 1 stops without recursion.
                if (it.isEmpty()) {
                    currentPage = 0
                    if (targetPage > 1) {
                        loadPage()
                    }
                } else {
                    currentPage = targetPage
                    pagedTags.postValue(it)
                }
            }, {})
    }
}
