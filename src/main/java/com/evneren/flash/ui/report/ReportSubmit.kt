package com.evneren.flash.ui.report

import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.data.repository.ReportRepo
import com.evneren.flash.model.ReportForm
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Reports one object (api/report/report_object) for the chosen reasons, given as comma-joined
 * ids; the answer arrives on the main thread, where ReportViewModel sets its state.
 */
fun ReportRepo.submit(type: Int, id: String, reasonIds: String): Observable<ResponseEnvelope<Any>> =
    api.reportObject(ReportForm(type, id, reasonIds, tokenStorage.getToken().accessToken))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
