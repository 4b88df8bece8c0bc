/*
 * Reads, filters, updates and deletes the user's stored dub results, and makes one network call
 * that links published work to a room. loadDubResults loads at most five rows for the current
 * user, then ResultListFilter parses each row's audio JSON and keeps or deletes the row by its
 * duration. The load chain has no subscribeOn, so its database work runs on the subscribing
 * thread, while saveResult, deleteResult and saveWorkInfo subscribe on io.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.google.gson.reflect.TypeToken
import com.evneren.flash.data.api.EmojiDubApi
import com.evneren.flash.data.dao.DubGameDatabase
import com.evneren.flash.model.emojidub.DubAudio
import com.evneren.flash.model.emojidub.DubResult
import com.evneren.lib.bi.JsonHelper as JsonUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class DubResultRepository(
    val dubApiService: EmojiDubApi,
    private val currentUser: UserProfileRepository) {

    fun loadDubResults(refresh: Boolean): Observable<List<DubResult>> {
        return Observable.just(currentUser.userProfile.userId)
                .map(RecentResultsLoader(refresh))
                .map(ResultListFilter)
    }

    private class RecentResultsLoader constructor(private val checkCount: Boolean) : Function<String, List<DubResult>> {
        /**
         * With seven stored results, only the five returned by queryResults reach the filter.
         */
        private val limit = 5
        override fun apply(t: String): List<DubResult> {
            val userId = t
            val dao = DubGameDatabase.db.dubResultDao()
            if (checkCount) {
                dao.countResults(userId)
            }
            return dao.queryResults(userId, limit)
        }
    }

    object ResultListFilter : Function<List<DubResult>, List<DubResult>> {
        override fun apply(dubResults: List<DubResult>): List<DubResult> {
            return filterValidResults(dubResults)
        }

        // Keeps results with a positive duration; the others are removed from the database.
        private fun filterValidResults(results: List<DubResult>): List<DubResult> {
            val validResults = mutableListOf<DubResult>()
            val dao = DubGameDatabase.db.dubResultDao()
            for (r in results) {
                try {
                    // Parsing comes first so that kept rows carry dubAudios; a row whose JSON
                    // throws is neither kept nor deleted.
                    r.dubAudios = JsonUtils.fromJson(r.audios, object : TypeToken<List<DubAudio>>() {})
                    if (r.duration > 0) {
                        validResults.add(r)
                    } else {
                        dao.deleteResults(r.roomId)
                    }
                } catch (e: Exception) {
                }

            }
            return validResults
        }
    }

    /**
     * Deletes the room's rows and returns whether the deleted count is above zero: 0 gives false.
     */
    object DubExistsChecker : Function<String, Boolean> {
        override fun apply(roomId: String): Boolean {
            val deleted = DubGameDatabase.db.dubResultDao().deleteResults(roomId)
            return deleted > 0
        }
    }

    companion object {
        /**
         * JvmStatic lets Java call DubResultRepository.saveResult directly; the row is written
         * with updateResult and the same instance is emitted.
         */
        @JvmStatic
        fun saveResult(result: DubResult): Observable<DubResult> {
            return Observable.just(result)
                    .map(ResultStorer)
                    .subscribeOn(Schedulers.io())
        }
    }

    private object AckMapper : Function<ResponseEnvelope<*>, Boolean> {
        override fun apply(responseEnvelope: ResponseEnvelope<*>): Boolean {
            return true
        }
    }

    private object ResultStorer : Function<DubResult, DubResult> {
        override fun apply(dubRes: DubResult): DubResult {
            DubGameDatabase.db.dubResultDao().updateResult(dubRes)
            return dubRes
        }
    }

    /** Links the published work to its dub room. */
    fun saveWorkInfo(roomId: String, contentId: String): Observable<Boolean> {
        // The response is ignored, so any completed call emits true and only a thrown error
        // reaches onError.
        return dubApiService.addVoiceWorkInfo(mapOf("room_id" to roomId, "content_id" to contentId))
                .map { true }
                .subscribeOn(Schedulers.io())
    }

    /** Deletes the room's stored result; true when a row was removed. */
    fun deleteResult(roomId: String): Observable<Boolean> {
        return Observable.just(roomId)
                .map(DubResultRepository.DubExistsChecker)
                .subscribeOn(Schedulers.io())
    }
}
