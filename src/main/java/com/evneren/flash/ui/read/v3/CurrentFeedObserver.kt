package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.FeedData

internal class CurrentFeedObserver(private val fragment: ReadFragment) : Observer<FeedData> {
    override fun onChanged(t: FeedData?) {
        // Compared with ==, so equal feeds match. Any other feed, null included, hides this
        // fragment.
        if (fragment.feedData == t) {
            // The page's view model is handed to the pager's before the fragment is marked visible.
            fragment.readRecViewModel.pendingAdRequest = fragment.viewModel
            fragment.setUserVisibleHint(true)
        } else {
            fragment.setUserVisibleHint(false)
        }
    }
}
