/*
 * Pages through lists produced by a caller-supplied loader. It keeps items as the optional setData
 * list followed by appendedItems, and each change publishes a fresh snapshot through _listData.
 * Progress is reported as codes in loadMoreState and refreshState. refresh reloads startPage and
 * replaces the loaded part. loadMore asks for the next page until an empty page is returned. The
 * loading flag allows one request at a time, and results are handled on the Android main thread.
 */
package com.evneren.flash.ui.base

import androidx.lifecycle.MutableLiveData
import cn.almenex.common.utils.Logger
import com.evneren.flash.model.ListResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PagedListData<T>(val pageSize: Int = 20, val startPage: Int = 1, private val loader: (page: Int, pageSize: Int) -> Observable<List<T>>) {
    val _listData = MutableLiveData<ListResult<T>>() // 结果列表
    val loadMoreState = MutableLiveData<Int>() // 加载更多数据状态-1 出错/0 加载完成/1加载中/2暂无更多数据
    /**
     * Uses the same codes as loadMoreState. It is set only by refreshes that start with items
     * already present, since a first load reports through loadMoreState instead.
     */
    val refreshState = MutableLiveData<Int>()
    var onLoaded: ((List<T>) -> Unit)? = null
    var currentPage = startPage
    var pageCount = 0
    /**
     * Becomes true when a loaded page is empty, and loadMore then does nothing. Only a later load
     * that returns a non-empty page makes it false again.
     */
    var noMoreData = false
        private set
    var loadError: Throwable? = null
        private set
    private var loadDisposable: Disposable? = null
    val items = mutableListOf<T>()
    private var initialList: List<T>? = null // 由setData设置的新数据
    private var loading = false

    fun refresh() {
        loadPage(startPage, pageSize)
    }

    fun loadMore() {
        if (!noMoreData)
            loadPage(currentPage + 1, pageSize)
    }

    /**
     * Mirrors the part of items that comes after initialList. setData rebuilds items as
     * initialList plus appendedItems, so the two lists must be changed together.
     */
    var appendedItems: MutableList<T> = mutableListOf()

    @Suppress("MemberVisibilityCanBePrivate")
    fun addData(vararg data: T) {
        if (data.isEmpty()) return
        val newItems = data.toList()
        appendedItems.addAll(0, newItems)
        // Inserts the new items just after initialList, at the front of the appended part. For
        // example, with initialList [a, b] and items [a, b, x, y], addData(n) gives [a, b, n, x,
        // y].
        items.addAll(initialList?.size ?: 0, newItems)
        _listData.value = ListResult(data = items.toList(), noMoreData = noMoreData, page = currentPage)
        loadMoreState.value = 0
        refreshState.value = 0
    }

    fun setData(list: List<T>) {
        initialList = list
        items.clear()
        items.addAll(0, list)
        items.addAll(appendedItems)
        _listData.value = ListResult(data = items.toList(), noMoreData = noMoreData, page = currentPage)
    }

    fun appendItems(vararg item: T) {
        items.addAll(item)
        appendedItems.addAll(item)
        // Publishes only if a result already exists, keeping its noMoreData and page. It uses
        // postValue, so it may be called off the main thread.
        _listData.value?.also {
            _listData.postValue(ListResult(data = items.toList(), noMoreData = it.noMoreData, page = it.page))
        }
    }

    private fun loadPage(page: Int, pageSize: Int) {
        Logger.debug("PagedListData", "load is loading:page=$page, pageSize=$pageSize")
        // A request made during a load is dropped. For pages after startPage, a result with null
        // data is published for the requested page.
        if (loading) {
            if (page > startPage) {
                _listData.value = ListResult(data = null, page = page)
            }
            return
        }
        loading = true
        loadError = null
        // With startPage 1 and no items yet, loading page 1 shows progress through loadMoreState.
        // If items are already present, progress shows through refreshState.
        val isFirstRefresh = page == startPage && items.isEmpty()
        val isRefresh = page == startPage
        Logger.debug("PagedListData", "load start:page=$page, pageSize=$pageSize,isFirstRefresh=$isFirstRefresh")
        if (isFirstRefresh) {
            loadMoreState.value = 1
        } else if (isRefresh) {
            if (loadMoreState.value != 0)
                loadMoreState.value = 0
            refreshState.value = 1
        }
        loadDisposable = loader(page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    loadError = it
                    when {
                        // items may already be non-empty here if addData or setData ran during the
                        // load, so the state becomes 0 rather than -1.
                        isFirstRefresh -> loadMoreState.value = if (items.isEmpty()) -1 else 0
                        isRefresh -> {
                            refreshState.value = -1
                        }
                    }
                    _listData.value = ListResult(data = null, page = page)
                }
                .doAfterTerminate {
                    // Runs after success or error and clears loading, which lets the next loadPage
                    // call proceed.
                    loading = false
                    Logger.debug("PagedListData", "load complete:page=$page, pageSize=$pageSize")
                }
                .subscribe({ result ->
                    currentPage = page
                    pageCount = page
                    noMoreData = result.isEmpty()
                    if (isRefresh) {
                        // onLoaded receives the items as they were before this refresh replaces
                        // them.
                        onLoaded?.invoke(items.toList())
                        items.clear()
                        appendedItems.clear()
                        // A refresh keeps initialList at the front and replaces everything
                        // appended, including entries from addData or appendItems, with the new
                        // page.
                        initialList?.also { initialItems -> items.addAll(initialItems) }
                        appendedItems.addAll(result)
                        items.addAll(result)
                    } else if (!noMoreData) {
                        appendedItems.addAll(result)
                        items.addAll(result)
                    }
                    _listData.value = ListResult(data = items.toList(), noMoreData = noMoreData, page = currentPage)
                    when {
                        // Only refreshes update the state codes: 0 if more may follow, 2 if the
                        // page was empty. Later pages report only through _listData.
                        isFirstRefresh -> loadMoreState.value = if (!noMoreData) 0 else 2
                        isRefresh -> {
                            refreshState.value = if (!noMoreData) 0 else 2
                        }
                    }
                }, {
                    Logger.debug("PagedListData", "load failed:page=$page, pageSize=$pageSize, error=$it")
                })
    }

    companion object
}
