/*
 * Passes each FeedData value, including null, unchanged to the fragment's setFeedData.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.FeedData

/** Feed 数据变化观察者 */
internal class FeedDataObserver(private val fragment: ReadFragment) : Observer<FeedData?> {
    override fun onChanged(t: FeedData?) { fragment.setFeedData(t) }
}
