/*
 * Loads the report reasons of one type from UserApi and unwraps the response envelope to its list
 * through ReportReasonMapper, with the request subscribed on the io scheduler.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.model.ReportReason
import com.evneren.flash.model.ReportReasonList
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ReportRepo(
    val api: UserApi,
    val tokenStorage: TokenStore
) {

    companion object {
        private object ReportReasonMapper : Function<ResponseEnvelope<ReportReasonList>, List<ReportReason>> {
            override fun apply(it: ResponseEnvelope<ReportReasonList>): List<ReportReason> {
                return it.data.list
            }
        }
    }

    fun getReportReasons(type: String): Observable<List<ReportReason>> {
        // Only one request is made, for page 1 with a page size of 100, so any reasons past that
        // page are never fetched.
        return api.getReportReasonList(mapOf("page" to "1", "pagesize" to "100", "type" to type))
                .map(ReportReasonMapper)
                .subscribeOn(Schedulers.io())
    }

}
