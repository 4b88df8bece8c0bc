/*
 * Works feed for the lemon tab, loading a user's default feed pages; refresh and loadMore do
 * nothing until loaded is set.
 */
package com.evneren.flash.ui.userspace

import android.annotation.SuppressLint
import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.model.feed.FeedData

class LemonFeedViewModel(
        private val repository: UserSpaceRepository
) : UserSpaceWorksViewModel(repository, null) {

    /**
     * LemonTabFragment sets this once, just before its first refresh; while it is false, neither
     * refresh nor loadMore fetches anything.
     */
    var loaded: Boolean = false

    @SuppressLint("CheckResult")
    override fun refresh() {
        if (!loaded) return
        super.refresh()
    }

    @SuppressLint("CheckResult")
    override fun loadMore() {
        if (!loaded) return
        super.loadMore()
    }

    override fun fetchFeeds(page: Int): io.reactivex.Observable<List<FeedData>> = repository.fetchUserFeedsDefault(userId, page)
}
