package com.evneren.flash.data.repository

import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.model.AccessTokenForm
import com.evneren.flash.model.FeedbackForm
import com.evneren.flash.model.FeedbackReply
import com.evneren.flash.model.FeedbackStatus
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class FeedbackRepository(
    private val apiService: UserApi,
    private val tokenStorage: TokenStore
) {

    /**
     * shouldShowFeedbackDialog holds either SHOW or a comma-separated list of values.
     */
    companion object FeedbackPrefs {

        fun markShown(appPreference: AppPreferencesImpl) {
            appPreference.shouldShowFeedbackDialog = SHOW
        }

        /**
         * Once SHOW is stored, the list is never changed. For example, "a,b" plus "c" gives
         * "a,b,c". Entries are matched whole, so "a" does not count as present in "ab".
         */
        fun addToShownList(appPreference: AppPreferencesImpl, value: String) {
            val shownList = appPreference.shouldShowFeedbackDialog
            if (shownList != SHOW) {
                if (!shownList.isNullOrEmpty()) {
                    if (!shownList.split(",").contains(value)) {
                        appPreference.shouldShowFeedbackDialog = "$shownList,$value"
                    }
                    return
                }
                // A null or empty list starts with the value alone.
                appPreference.shouldShowFeedbackDialog = value
            }
        }

        private const val SHOW = "shown"

    }

    fun sendFeedback(type: Int, message: String, scheduler: Scheduler = Schedulers.io()): Observable<Boolean> {
        // The token is read when this is called, not at subscription.
        val form = FeedbackForm(tokenStorage.getToken().accessToken, type, message)
        return apiService.submitFeedback(form)
            .subscribeOn(scheduler)
            .map(ApiSuccessMapper)
    }

    /** The official replies' state (unread count, the reply page's address) for the signed-in user. */
    fun getFeedbackStatus(): Observable<FeedbackStatus> {
        return apiService.getFeedbackStatus(AccessTokenForm(tokenStorage.getToken().accessToken))
            .subscribeOn(Schedulers.io())
            .map { it.data }
    }

    /** One page (from 1) of the official replies to the signed-in user's feedback. */
    fun getReplyList(page: Int, pageSize: Int): Observable<List<FeedbackReply>> {
        return apiService.getFeedbackReplyList(mapOf("access_token" to tokenStorage.getToken().accessToken,
            "page" to page.toString(), "pagesize" to pageSize.toString()))
            .subscribeOn(Schedulers.io())
            .map { it.data.list }
    }

    /**
     * Gives only the envelope flag. Network failures still arrive as stream errors.
     */
    private object ApiSuccessMapper : Function<ResponseEnvelope<Any>, Boolean> {
        override fun apply(t: ResponseEnvelope<Any>): Boolean =
            t.isSuccess
    }

}
