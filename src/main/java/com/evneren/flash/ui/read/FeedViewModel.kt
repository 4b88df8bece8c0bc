package com.evneren.flash.ui.read

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.q
import b.a.a.b.a_2
import b.a.b.b_2
import b.a.d.e_2
import com.evneren.flash.data.repository.RecommendRepo
import com.evneren.flash.model.feed.FeedData

class FeedViewModel(
    private val recommendRepo: RecommendRepo
) : ViewModel() {

    var channelId: Int = 0
    private var channelKey: String = ""

    /**
     * Null is posted as well as lists, so observers of feeds must handle null.
     */
    private val feedData = q<List<FeedData>?>()
    val feeds: LiveData<List<FeedData>?> = feedData

    private var disposable: b_2?=null

    fun setChannel(
        channelId: Int,
        id: String
    ) {
        // A zero channelId or an empty id is ignored, and the previous channel and feeds are kept.
        if (channelId == 0 || id.isEmpty()) return
        this.channelId = channelId
        this.channelKey = id
        loadFeeds()
    }

    /**
     * Reuses the channel last accepted by setChannel, so calling it again refreshes the same
     * channel.
     */
    fun loadFeeds() {
        disposable?.b()
        disposable = recommendRepo.fetchRecommendList(channelId, channelKey)
            .a(a_2.a())
            .a(e_2 {
                feedData.a(null)
            })
            .d(e_2 {
                feedData.a(it)
            })

    }

    public override fun onCleared() {
        disposable?.b()
        super.onCleared()
    }
}
