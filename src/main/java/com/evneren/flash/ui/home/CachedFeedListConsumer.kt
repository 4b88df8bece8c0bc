/*
 * Takes a cached feed list on the main thread, logs its size for the view model's category, and
 * appends every cached feed to the paged list.
 */
package com.evneren.flash.ui.home

import cn.almenex.common.utils.Logger
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.FeedListData
import io.reactivex.functions.Consumer

internal class CachedFeedListConsumer constructor(private val vm: FeedListViewModel) :
    Consumer<FeedListData> {
    override fun accept(it: FeedListData) {
        val list: Array<FeedData> = it.list.toTypedArray()
        Logger.debug(
            FeedListViewModel.TAG,
            "bind>getCachedFeedList:${vm.cateId}, cached size=${it.list.size}"
        )
        // The array is spread into addData's varargs, so cached feeds keep their list order.
        vm.feedAdapter.addData(*list)
    }
}
