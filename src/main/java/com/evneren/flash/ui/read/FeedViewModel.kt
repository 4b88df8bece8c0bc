/*
 * Loads the recommendation list for one channel and publishes it as LiveData. setChannel stores
 * the channel and triggers loadFeeds, which replaces any request still in flight. A failed load
 * publishes null instead of keeping the old list.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.evneren.flash.data.repository.RecommendRepo
import com.evneren.flash.model.feed.FeedData

class FeedViewModel(
    private val recommendRepo: RecommendRepo
) : ViewModel() {

    var channelId: Int = 0
    private var channelKey: String = ""

    private val feedData = MutableLiveData<List<FeedData>?>()
    val feeds: LiveData<List<FeedData>?> = feedData

    private var disposable: Disposable?=null

    fun setChannel(
        channelId: Int,
        id: String
    ) {
        // A zero channel id or an empty key is ignored, leaving the previous channel and data in
        // place.
        if (channelId == 0 || id.isEmpty()) return
        this.channelId = channelId
        this.channelKey = id
        loadFeeds()
    }

    fun loadFeeds() {
        // Disposing the previous subscription keeps an older, slower response from overwriting
        // newer data.
        disposable?.dispose()
        disposable = recommendRepo.fetchRecommendList(channelId, channelKey)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                feedData.setValue(it)
            }, Consumer<Throwable> {
                feedData.setValue(null)
            })

    }

    public override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
