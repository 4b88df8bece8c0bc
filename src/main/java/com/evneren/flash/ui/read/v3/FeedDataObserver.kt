/*
 * Passes each emitted FeedData, including null, to the fragment's launchFeed.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.FeedData

internal class FeedDataObserver(private val fragment: ReadFragment) : Observer<FeedData> {
    override fun onChanged(value: FeedData?) {
        fragment.launchFeed(value)
    }
}
