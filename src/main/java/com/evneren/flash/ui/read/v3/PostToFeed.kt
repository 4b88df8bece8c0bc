/*
 * Overwrites the PostData's type with the view model's readProgress, changing the passed object in
 * place, and then converts it to FeedData.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.PostData
import io.reactivex.functions.Function

internal class PostToFeed(private val viewModel: ReadViewModel) : Function<PostData, FeedData> {
    override fun apply(t: PostData): FeedData = t.apply { type = viewModel.readProgress }.toFeedData()
}
