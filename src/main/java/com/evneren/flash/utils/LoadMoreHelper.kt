/*
 * Fires a paging callback when scrolling nears the list end; the loading and noMoreData flags
 * block repeat calls until finishLoad clears loading.
 */
package com.evneren.flash.utils

class LoadMoreHelper(private val threshold: Int = 20) {

    var onLoadMore: (() -> Unit)? = null
    var loading = false
    var noMoreData = false

    fun onScrolled(itemCount: Int, lastVisibleItem: Int) {
        val remaining = itemCount - lastVisibleItem
        if (loading || noMoreData) return
        // Example: itemCount 100 and lastVisibleItem 85 give remaining 15, which is below the
        // default 20, so a load starts.
        if (remaining < threshold) {
            loadMore()
        }
    }

    fun loadMore() {
        if (loading || noMoreData) return
        loading = true
        onLoadMore?.invoke()
    }

    fun finishLoad(noMore: Boolean) {
        loading = false
        noMoreData = noMore
    }
}
