/*
 * Pages claim records from ClaimRepo into result as ListResult values. Construction loads page 1.
 * loadClaims reloads page 1 and replaces the list, and loadClaim asks for page + 1. Through
 * ClaimLoadConsumer it appends that page; through ClaimErrorConsumer it republishes the kept list
 * as failed. Replies are observed on the main thread, so LiveData.value is set directly.
 */
package com.evneren.flash.ui.claim

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evneren.flash.data.repository.ClaimRepo
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.claim.ClaimData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.ArrayList

class ClaimRecordListViewModel(
        private val claimRepository: ClaimRepo
): ViewModel() {

    private val resultLiveData = MutableLiveData<ListResult<ClaimData>>()
    val result: LiveData<ListResult<ClaimData>> = resultLiveData


    private var page = 1

    init {
        loadClaims()
    }

    fun loadClaims() {
        // A failure publishes ListResult(null), dropping the list, and the empty error consumer
        // then only absorbs the error.
        ClaimRepo.loadApplyWorkLogs(claimRepository, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Consumer<Any> { resultLiveData.value = ListResult<ClaimData>(null) }).subscribe(Consumer<List<ClaimData>> {
            // Back to page 1, so the next loadClaim asks for page 2.
            page = 1
            resultLiveData.value = ListResult(it, false, 1)
        }, Consumer<Throwable> { })
    }
    /** The next page, appended to the list; an empty page means all is loaded. */
    fun loadClaim() {
        val next = page + 1
        ClaimRepo.loadApplyWorkLogs(claimRepository, next)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ClaimLoadConsumer(this, next), ClaimErrorConsumer(this, next))
    }

    override fun onCleared() {
        super.onCleared()
    }


    // Appends a loaded page to the current list
    internal class ClaimLoadConsumer(
            private val viewModel: ClaimRecordListViewModel,
            private val page: Int
    ): Consumer<Any> {
        override fun accept(t: Any) {
            val workLogList = t as List<ClaimData>
            // page moves only here, on success; a failure leaves it alone, so with page 2 a failed
            // request for 3 is asked for again on the next loadClaim.
            viewModel.page = page
            val data = ArrayList<ClaimData>()
            viewModel.resultLiveData.value?.data?.run { data.addAll(this) }
            data.addAll(workLogList)
            val isLoadAllData = workLogList.isEmpty()
            viewModel.resultLiveData.value = ListResult(data, isLoadAllData, page)
        }
    }

    internal class ClaimErrorConsumer(
            private val viewModel: ClaimRecordListViewModel,
            private val page: Int
    ): Consumer<Any> {
        override fun accept(t: Any) {
            // the failed page keeps the list, so the next page appends to it
            viewModel.resultLiveData.value = ListResult(viewModel.resultLiveData.value?.data, page = page, success = false)
        }
    }
}
