/*
 * Loads a paged list of FeedData from the template repository and publishes it through result as
 * LiveData. refresh fetches page 1 and replaces the published items. loadMore fetches the page
 * after currentPage and appends it through the inner consumers. Both calls share loadDisposable,
 * so starting either one cancels the other's pending request. Repository calls run on the io
 * scheduler, and results are delivered on the main thread, where mutableResult is set.
 */
package com.evneren.flash.ui.creation.res

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evneren.flash.data.repository.CreationTemplateRepository
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.feed.FeedData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ResourceViewModel(private val resRepo: CreationTemplateRepository) : ViewModel() {
    var pageIndex = 0
    var refreshDisposable: Disposable? = null
    private var loadDisposable: Disposable? = null
    var currentPage = 1

    private val mutableResult = MutableLiveData<ListResult<FeedData>>()
    val result: LiveData<ListResult<FeedData>> get() = mutableResult


    fun refresh() {
        refreshDisposable?.dispose()
        loadDisposable?.dispose()

        // Always requests page 1 for pageIndex. currentPage is reset only when the list arrives,
        // so a failed refresh leaves the paging position unchanged.
        loadDisposable = resRepo.fetchTemplateList(pageIndex, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Publishes a ListResult built from null alone, which drops the items already
                // shown.
                mutableResult.value = ListResult(null)
            }
            .subscribe { list ->
                currentPage = 1
                mutableResult.value = ListResult(list, list.isEmpty())
            }
    }

    /**
     * The page after the current one, appended to the result (SuccessResultConsumer); a failure
     * publishes that page as failed, with the items already loaded.
     */
    fun loadMore() {
        // For example, if currentPage is 3, this requests page 4. currentPage becomes 4 only in
        // SuccessResultConsumer, so a failed load asks for page 4 again next time.
        val page = currentPage + 1
        loadDisposable?.dispose()
        loadDisposable = resRepo.fetchTemplateList(pageIndex, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SuccessResultConsumer(page), ErrorResultConsumer(page))
    }

    override fun onCleared() {
        refreshDisposable?.dispose()
        loadDisposable?.dispose()
        super.onCleared()
    }

    // Appends a loaded page to the items already published.
    private inner class SuccessResultConsumer(private val page: Int) : Consumer<Any> {
        override fun accept(t: Any) {
            val data = t as List<FeedData>
            currentPage = page
            val list = ArrayList<FeedData>()
            mutableResult.value?.data?.let {
                list.addAll(it)
            }
            list.addAll(data)
            // For example, with 20 items published and 10 arriving, this publishes 30 items with
            // false. An empty page republishes the same items with true.
            mutableResult.value = ListResult(list, data.isEmpty(), page)
        }
    }

    // Publishes a failed result for the given page; it keeps the items, so the next page appends to them.
    private inner class ErrorResultConsumer(private val page: Int) : Consumer<Any> {
        override fun accept(t: Any) {
            mutableResult.value =
                ListResult(mutableResult.value?.data, page = page, success = false)
        }
    }
}
