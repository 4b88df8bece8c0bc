/*
 * Clears the view model's cache-load handle once the cached load completes.
 */
package com.evneren.flash.ui.home

import io.reactivex.functions.Action

internal class CancelCacheAction constructor(private val vm: FeedListViewModel) : Action {
    override fun run() {
        vm.cacheDisposable = null
    }
}
