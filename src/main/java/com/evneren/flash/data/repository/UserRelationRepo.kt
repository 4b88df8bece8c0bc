/*
 * Wraps the UserApi calls for follow, unfollow, relationship checks and follow or fan lists, each
 * sending the current access token and subscribed on the io scheduler. When a follow or unfollow
 * emits, the repo records it in lastChange and broadcasts it on followChanges as (userId, 1) or
 * (userId, 0). The list calls pass each page to fillAnchorInfo, which fetches live status for the
 * whole page in one UserRepo request and marks the users in place.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.model.RelationshipData
import com.evneren.flash.model.user.AnchorInfo
import com.evneren.flash.model.user.AnchorUser
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class UserRelationRepo(
    val apiService: UserApi,
    val tokenStorage: TokenStore,
    val currentUser: UserProfileRepository,
    private val userRepo: UserRepo
) {
    companion object {
        /**
         * Both result mappers turn any envelope into true, so the emitted Boolean never reflects
         * the envelope's content.
         */
        private object FollowResultMapper : Function<ResponseEnvelope<*>, Boolean> {
            override fun apply(it: ResponseEnvelope<*>): Boolean {
                return true
            }
        }
        private object SuccessResultMapper : Function<ResponseEnvelope<*>, Boolean> {
            override fun apply(it: ResponseEnvelope<*>): Boolean {
                return true
            }
        }
        private object RelationshipMapper : Function<ResponseEnvelope<RelationshipData>, RelationshipData> {
            override fun apply(it: ResponseEnvelope<RelationshipData>): RelationshipData {
                return it.data
            }
        }
    }

    /**
     * Holds the pair most recently pushed to followChanges. It is written only inside the same
     * lock as the emission.
     */
    private var lastChange: Pair<String, Int>? = null
    /**
     * A PublishSubject, so a subscriber receives only the changes emitted after it subscribes and
     * gets no replay of earlier ones.
     */
    val followChanges: PublishSubject<Pair<String, Int>> = PublishSubject.create()

    fun follow(userId: String): Observable<Boolean> {
        return apiService.followUser(
                mapOf("user_id" to userId,
                        "access_token" to tokenStorage.getToken().accessToken)
        )
                .map(SuccessResultMapper)
                .doOnNext(Consumer<Boolean> {
                    // Responses may arrive on different io threads. Locking on the subject keeps
                    // lastChange and the emitted sequence in step and makes onNext calls run one
                    // at a time.
                    synchronized(followChanges) {
                        lastChange = userId to 1
                        followChanges.onNext(userId to 1)
                    }
                })
                .subscribeOn(Schedulers.io())
    }

    fun unfollow(userId: String): Observable<Boolean> {
        return apiService.unfollowUser(mapOf("user_id" to userId,
                "access_token" to tokenStorage.getToken().accessToken))
                .map(FollowResultMapper)
                .doOnNext(Consumer<Boolean> {
                    synchronized(followChanges) {
                        lastChange = userId to 0
                        followChanges.onNext(userId to 0)
                    }
                })
                .subscribeOn(Schedulers.io())
    }

    fun getRelationship(uid: String): Observable<RelationshipData> {
        return apiService.checkUserRelation(mapOf("user_id" to uid,
                "access_token" to tokenStorage.getToken().accessToken))
                .map(RelationshipMapper)
                .subscribeOn(Schedulers.io())
    }

    fun fillAnchorInfo(list: List<AnchorUser>): Observable<List<AnchorUser>> {
        // The current user id is read once, when the Observable is built, not when the status
        // response arrives.
        val currentUserId = currentUser.getUserProfile().userId
        // All ids on the page go into one comma-joined request. For example, users "a" and "b"
        // produce "a,b".
        return userRepo.getUserLiveStatus(list.joinToString(",") { it.userId })
                .map { liveStatus ->
                    list.onEach { user ->
                        val status = liveStatus[user.userId]
                        // isCurrentUser is set on every user, and onEach returns the same list,
                        // now mutated.
                        user.isCurrentUser = user.userId == currentUserId
                        // Users missing from the status map keep whatever anchorInfo and
                        // isLiveAnchor they already had. A null liveId becomes "".
                        if (status != null) {
                            user.anchorInfo = AnchorInfo(status.isOnline, status.liveId.orEmpty())
                            user.isLiveAnchor = 1
                        }
                    }
                }
    }

    /** A page of the users [uid] follows, with their live state (api/user/get_follow_list). */
    fun getFollows(uid: String, page: Int, pageSize: Int): Observable<List<AnchorUser>> {
        // flatMap chains the live-status request after the page arrives, so the Observable emits
        // once both have completed.
        return apiService.getFollowList(mapOf("user_id" to uid, "page" to "$page", "pagesize" to "$pageSize",
                "access_token" to tokenStorage.getToken().accessToken))
                .flatMap { fillAnchorInfo(it.data.list) }
                .subscribeOn(Schedulers.io())
    }

    /** A page of the fans of [uid], with their live state (api/user/get_fans_list). */
    fun getFans(uid: String, page: Int, pageSize: Int): Observable<List<AnchorUser>> {
        // Follows the same flow as getFollows, but for the fans endpoint.
        return apiService.getFansList(mapOf("user_id" to uid, "page" to "$page", "pagesize" to "$pageSize",
                "access_token" to tokenStorage.getToken().accessToken))
                .flatMap { fillAnchorInfo(it.data.list) }
                .subscribeOn(Schedulers.io())
    }
}
