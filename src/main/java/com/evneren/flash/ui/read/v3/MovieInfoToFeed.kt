/*
 * Converts a MovieInfoData to FeedData by calling its own toFeedData, as an RxJava Function for
 * map operators.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.MovieInfoData
import io.reactivex.functions.Function

internal class MovieInfoToFeed : Function<MovieInfoData, FeedData> {
    override fun apply(t: MovieInfoData): FeedData = t.toFeedData()
}
