/*
 * Turns UserSpaceApi calls about a user's space into Observables. Each method builds a map of
 * string parameters, subscribes the request on the io scheduler and unwraps the envelope's data.
 * Paged calls send page and pagesize as decimal strings, and pagesize defaults to PAGE_SIZE.
 */
package com.evneren.flash.data.repository

import android.content.Context
import com.evneren.flash.data.api.UserSpaceApi
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.user.SpaceInfo
import com.evneren.flash.model.user.UserIORecord
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * A user's space: home-page info, works, the feeds the user gave lemons to, and the resource
 * (income/expense) records.
 */
class UserSpaceRepository(
    private val userApi: UserSpaceApi,
    private val context: Context
) {

    /**
     * Sends only user_id, and the envelope's data is the SpaceInfo itself.
     */
    fun getSpaceInfo(userId: String): Observable<SpaceInfo> {
        return userApi.getUserHomePageInfo(mapOf("user_id" to userId))
            .subscribeOn(Schedulers.io())
            .map { it.data }
    }

    /**
     * Here data is already the list. For example, page 2 with the default size sends page=2 and
     * pagesize=20.
     */
    fun fetchWorks(userId: String, page: Int, pageSize: Int = PAGE_SIZE): Observable<List<FeedData>> {
        return userApi.getUserWorkList(mapOf("user_id" to userId, "page" to "$page", "pagesize" to "$pageSize"))
            .subscribeOn(Schedulers.io())
            .map { it.data }
    }

    /**
     * Here the list sits in the list field of data, not in data itself.
     */
    fun fetchUserFeeds(userId: String, page: Int, pageSize: Int = PAGE_SIZE): Observable<List<FeedData>> {
        return userApi.getUserGiveLemonList(mapOf("user_id" to userId, "page" to "$page", "pagesize" to "$pageSize"))
            .subscribeOn(Schedulers.io())
            .map { it.data.list }
    }

    /**
     * fetchUserFeeds with the default page size.
     */
    fun fetchUserFeedsDefault(userId: String, page: Int): Observable<List<FeedData>> {
        return fetchUserFeeds(userId, page)
    }

    /**
     * Sends no user_id. With every default it sends type=0, page=1 and pagesize=20.
     */
    fun fetchIoRecords(type: Int = 0, page: Int = 1, pageSize: Int = PAGE_SIZE): Observable<List<UserIORecord>> {
        return userApi.getUserResRecordList(mapOf("type" to "$type", "page" to "$page", "pagesize" to "$pageSize"))
            .subscribeOn(Schedulers.io())
            .map { it.data.list }
    }

    companion object {
        const val PAGE_SIZE = 20

        /**
         * fetchIoRecords with every default: the first page of all records.
         */
        @JvmStatic
        fun fetchIoRecordsDefault(repo: UserSpaceRepository): Observable<List<UserIORecord>> {
            return repo.fetchIoRecords()
        }
    }
}
