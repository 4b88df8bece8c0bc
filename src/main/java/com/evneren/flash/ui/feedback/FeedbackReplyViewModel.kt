package com.evneren.flash.ui.feedback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evneren.flash.data.repository.FeedbackRepository
import com.evneren.flash.model.FeedbackReply
import com.evneren.flash.model.ListResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The official replies to the user's feedback (FeedbackReplyFragment), loaded a page at a time;
 * the first page loads when the view model is made.
 */
class FeedbackReplyViewModel(private val feedbackRepo: FeedbackRepository) : ViewModel() {

    val dataSource = ReplyDataSource()

    init {
        dataSource.refresh()
    }

    inner class ReplyDataSource {
        /** 1 loading, 2 empty, -1 error, 0 content shown. */
        val stateLiveData = MutableLiveData<Int>()
        /** The replies loaded so far; data null when a page failed. */
        val resultLiveData = MutableLiveData<ListResult<FeedbackReply>>()

        private val items = ArrayList<FeedbackReply>()
        private var page = 0
        internal var disposable: Disposable? = null

        fun refresh() = load(1)

        fun loadMore() = load(page + 1)

        private fun load(target: Int) {
            disposable?.dispose()
            if (items.isEmpty()) stateLiveData.value = 1
            disposable = feedbackRepo.getReplyList(target, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    if (target == 1) items.clear()
                    items.addAll(list)
                    page = target
                    resultLiveData.value = ListResult(items.toList(), list.size < PAGE_SIZE, target)
                    stateLiveData.value = if (items.isEmpty()) 2 else 0
                }, {
                    resultLiveData.value = ListResult(null, page = target)
                    if (items.isEmpty()) stateLiveData.value = -1
                })
        }
    }

    override fun onCleared() {
        dataSource.disposable?.dispose()
        super.onCleared()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
