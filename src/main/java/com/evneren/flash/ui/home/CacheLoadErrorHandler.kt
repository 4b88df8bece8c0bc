/*
 * Logs a failed cached feed-list load under the view model's tag, naming the category whose cache
 * could not be read.
 */
package com.evneren.flash.ui.home

import cn.almenex.common.utils.Logger
import io.reactivex.functions.Consumer

internal class CacheLoadErrorHandler constructor(private val vm: FeedListViewModel) :
    Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        Logger.errorWithThrowable(
            FeedListViewModel.TAG,
            "bind>getCachedFeedList:${vm.cateId}",
            it
        )
    }
}
