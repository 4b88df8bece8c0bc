/*
 * Converts a ReleaseContentData to FeedData by calling its own toFeedData, as an RxJava Function
 * for map operators.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ReleaseContentData
import io.reactivex.functions.Function

internal class ReleaseContentToFeed : Function<ReleaseContentData, FeedData> {
    override fun apply(t: ReleaseContentData): FeedData = t.toFeedData()
}
