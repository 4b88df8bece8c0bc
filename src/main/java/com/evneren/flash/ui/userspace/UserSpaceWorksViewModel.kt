/*
 * Loads a user's works page by page and publishes each load as a ListResult in resultLiveData.
 * refresh fetches page 1 and replaces the list, while loadMore fetches the next page and posts the
 * earlier items with the new ones appended. refreshState and loadMoreState hold 1 while a request
 * runs, 5 after success and -1 after failure, and 1 blocks a second request of the same kind. A
 * refresh also runs when the network returns from NONE.
 */
package com.evneren.flash.ui.userspace

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import cn.almenex.common.network.NetType
import cn.almenex.common.network.NetTypeListener
import cn.almenex.common.network.NetworkMonitor
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.feed.FeedData

open class UserSpaceWorksViewModel(private val repository: UserSpaceRepository
                          , val feedSource: CreationRepository?
) : ViewModel(), NetTypeListener {
    var loadDisposable: io.reactivex.disposables.Disposable? = null
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    var userId = ""
    val resultLiveData = MutableLiveData<ListResult<FeedData>>()
    /**
     * It advances only after a successful page, so a failed load-more retries the same page next
     * time.
     */
    private var currentPage = 1
    val loadMoreState = MutableLiveData<Int>()
    val refreshState = MutableLiveData<Int>()

    override fun onNetTypeChanged(type: NetType, oldType: NetType) {
        if (oldType == NetType.NONE) {
            refresh()
        }
    }

    /**
     * Must run on the main thread, because it sets refreshState with setValue before the request
     * starts.
     */
    open fun refresh() {
        if (userId.isEmpty()) {
            return
        }
        if (refreshState.value == 1) {
            return
        }
        refreshState.value = 1
        disposables.add(fetchFeeds(page = 1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError {
                    // The handling happens here, and the empty error handler in subscribe only
                    // keeps RxJava from raising the error as unhandled.
                    refreshState.value = -1
                    resultLiveData.postValue(ListResult(null))
                }
                .subscribe({ items: List<FeedData> ->
                    refreshState.value = 5
                    currentPage = 1
                    resultLiveData.postValue(ListResult(items, items.isEmpty(), currentPage))
                }, {}))
    }

    open fun loadMore() {
        if (userId.isEmpty()) {
            return
        }
        val nextPage = currentPage + 1
        if (loadMoreState.value == 1) {
            return
        }
        loadMoreState.value = 1
        disposables.add(fetchFeeds(page = nextPage)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError {
                    loadMoreState.value = -1
                    // Carries nextPage so the fragment treats the failure as a load-more result, and
                    // the items, so the next page appends to them.
                    resultLiveData.postValue(ListResult(resultLiveData.value?.data, page = nextPage, success = false))
                }
                .subscribe({ items: List<FeedData> ->
                    loadMoreState.value = 5
                    currentPage = nextPage
                    // E.g. 20 items shown and 10 returned for page 3 post 30 items with page 3; an
                    // empty page posts the same 20 with noMoreData set.
                    val dataSet = mutableListOf<FeedData>()
                    val list = resultLiveData.value?.data
                    if (list != null) {
                        dataSet.addAll(list)
                    }
                    dataSet.addAll(items)
                    val result = ListResult(dataSet, items.isEmpty(), nextPage)
                    resultLiveData.postValue(result)
                }, {}))
    }

    /**
     * Ignores the pair it receives and reloads from page 1.
     */
    val onRefreshRequest: (Pair<FeedData?, Boolean>) -> Unit = {
        refresh()
    }

    /**
     * Subclasses override this to load a different list through the same paging.
     */
    protected open fun fetchFeeds(page: Int): Observable<List<FeedData>> {
        return repository.fetchWorks(userId, page)
    }

    override fun onCleared() {
        loadDisposable?.dispose()
        disposables.dispose()
        NetworkMonitor.unregister(this)
        super.onCleared()
    }

}
