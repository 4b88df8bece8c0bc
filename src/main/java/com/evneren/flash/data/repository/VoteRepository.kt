/*
 * Reads a content item's vote info and casts votes through the content API, each result mapped out
 * of its response data on the io scheduler. A successful vote also posts a "work_vote_success"
 * message to the web layer.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.ContentApi
import com.evneren.flash.model.activity.VoteInfo
import com.evneren.flash.ui.web.WebInterface
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class VoteRepository(
    private val feedService: ContentApi,
    private val tokenStorage: TokenStore,
    private val currentUser: UserProfileRepository,
) {

    fun fetchVoteInfo(contentId: String): Observable<VoteInfo> {
        val params = mutableMapOf<String, String>()
        val accessToken = tokenStorage.getToken().accessToken
        if (accessToken.isNotEmpty()) {
            params["access_token"] = accessToken
        }

        params["obj_id"] = contentId
        return feedService.getTraceActivityWorkInfo(params)
            .map {
                // A null info throws inside map, so the subscriber receives onError rather than a
                // null value.
                it.data.info!!
            }
            .subscribeOn(Schedulers.io())
    }

    fun castVote(contentId: String, voteNum: Int): Observable<Int> {
        val params = mapOf(
            "obj_id" to contentId, "vote_num" to voteNum.toString()
        )
        return feedService.voteTrace(params)
            .map {
                it.data.count
            }
            .subscribeOn(Schedulers.io())
            .doOnNext {
                WebInterface.postMessage("work_vote_success", null)
            }
    }
}
