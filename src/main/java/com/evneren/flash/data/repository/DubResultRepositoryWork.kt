package com.evneren.flash.data.repository

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/*
 * The DubResultRepository members DubVideoCreator uses once a dub video is published.
 */

/** Links the published work to its dub room. */
fun DubResultRepository.saveWorkInfo(roomId: String, contentId: String): Observable<Boolean> {
    return dubApiService.addVoiceWorkInfo(mapOf("room_id" to roomId, "content_id" to contentId))
            .map { true }
            .subscribeOn(Schedulers.io())
}

/** Deletes the room's stored result; true when a row was removed. */
fun DubResultRepository.deleteResult(roomId: String): Observable<Boolean> {
    return Observable.just(roomId)
            .map(DubResultRepository.DubExistsChecker)
            .subscribeOn(Schedulers.io())
}
