/*
 * Stores each FeedData in the view model's lastFeedData, then posts it to feedLive for observers.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.model.feed.FeedData
import io.reactivex.functions.Consumer

internal class FeedDataConsumer(private val viewModel: ReadViewModel) : Consumer<FeedData> {
    override fun accept(feedData: FeedData) {
        viewModel.lastFeedData = feedData
        viewModel.feedLive.postValue(feedData)
    }
}
