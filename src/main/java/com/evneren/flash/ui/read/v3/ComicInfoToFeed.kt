/*
 * Converts a ComicInfoData to FeedData by calling its own toFeedData, as an RxJava Function for
 * map.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.model.feed.ComicInfoData
import com.evneren.flash.model.feed.FeedData
import io.reactivex.functions.Function

internal class ComicInfoToFeed : Function<ComicInfoData, FeedData> {
    override fun apply(t: ComicInfoData): FeedData = t.toFeedData()
}
