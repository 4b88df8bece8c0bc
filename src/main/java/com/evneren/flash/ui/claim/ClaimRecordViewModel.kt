/*
 * Loads one claim record by recordId and publishes it, together with a numeric load state.
 * recordId must be set before loadRecord is called. The state goes to 1 first, and then to 0 or -1
 * depending on the repository result. The subscription is kept in a CompositeDisposable, so
 * clearing the ViewModel cancels a load that is still running.
 */
package com.evneren.flash.ui.claim

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evneren.flash.data.repository.ClaimRepo
import com.evneren.flash.model.claim.ClaimRecord
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class ClaimRecordViewModel(private val claimRepo: ClaimRepo) : ViewModel() {
    private val recordData = MutableLiveData<ClaimRecord>()
    val recordLiveData: LiveData<ClaimRecord> = recordData

    // 1 while loading, 0 on success, -1 on error
    private val stateData = MutableLiveData<Int>()
    val state: LiveData<Int> = stateData

    var recordId = ""

    private val disposables = CompositeDisposable()

    fun loadRecord() {
        stateData.postValue(1)
        disposables.add(claimRepo.loadApplyLog(recordId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                stateData.postValue(-1)
            }
            .subscribe({ record ->
                stateData.postValue(0)
                // The state is posted while the record is set directly on the main thread, so
                // record observers run before state observers see 0.
                recordData.value = record
            }, { }))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
