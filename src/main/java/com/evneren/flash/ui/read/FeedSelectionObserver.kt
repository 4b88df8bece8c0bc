/*
 * Reacts to the selected feed changing by comparing it with this fragment's currentFeed.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.FeedData

/** Feed 选中状态观察者 */
internal class FeedSelectionObserver(private val fragment: ReadFragment) : Observer<FeedData?> {
    override fun onChanged(it: FeedData?) {
        // == uses equals; on a match readRecViewModel's pageLoader is pointed at this fragment's
        // viewModel and the fragment is marked visible.
        if (fragment.currentFeed == it) {
            fragment.readRecViewModel.pageLoader = fragment.viewModel
            fragment.userVisibleHint = true
        } else {
            fragment.userVisibleHint = false
        }
    }
}
