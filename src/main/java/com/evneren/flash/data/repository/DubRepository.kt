/*
 * Wraps the emoji dub game's network calls and saves a finished dub locally. Each request method
 * puts its arguments into a string map, calls the API service, turns the response envelope into a
 * value with a private mapper object, and subscribes on io without observeOn, so callers receive
 * results on a background thread. saveDubResult is fire-and-forget: it checks the clips, downloads
 * the last clip's image to read its size, inserts a DubResult, and only then starts the video
 * creator on the main thread.
 */
package com.evneren.flash.data.repository

import android.content.Context
import cn.almenex.common.utils.Logger
import com.bumptech.glide.Glide
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.EmojiDubApi
import com.evneren.flash.data.dao.DubGameDatabase
import com.evneren.flash.model.emojidub.DubAudio
import com.evneren.flash.model.emojidub.DubGrabResult
import com.evneren.flash.model.emojidub.DubResult
import com.evneren.flash.model.emojidub.DubRoom
import com.evneren.flash.model.emojidub.DubRoomData
import com.evneren.flash.ui.emojidub.video.DubVideoCreator
import com.evneren.flash.utils.ImageFileUtils
import com.evneren.lib.bi.JsonHelper as JsonUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class DubRepository (
        private val context: Context,
        val dubApiService: EmojiDubApi,
        private val tokenStorage: TokenStore,
        private val currentUser: UserProfileRepository,
        private val videoCreator: DubVideoCreator){

    private object SuccessFilter : Function<ResponseEnvelope<*>, Boolean> {

        override fun apply(responseEnvelope: ResponseEnvelope<*>): Boolean {
            return responseEnvelope.isSuccess
        }
    }

    /**
     * Casts the envelope's data to DubRoomData; a payload of any other type throws
     * ClassCastException, which reaches the subscriber as onError.
     */
    private object RoomExtractor : Function<ResponseEnvelope<*>, DubRoom> {
        override fun apply(responseEnvelope: ResponseEnvelope<*>): DubRoom {
            return (responseEnvelope.data as DubRoomData).room
        }
    }

    private object GrabResultExtractor : Function<ResponseEnvelope<*>, DubGrabResult> {
        override fun apply(responseEnvelope :ResponseEnvelope<*>): DubGrabResult {
            return  responseEnvelope.data as DubGrabResult
        }
    }

    fun fetchRoom(id : String): Observable<DubRoom>{
        return dubApiService.getRoomInfo(mapOf("room_id" to id))
                .map (RoomExtractor)
                .subscribeOn(Schedulers.io())
    }


    /**
     * Emits the envelope's success flag, so a rejected request completes normally with false
     * instead of erroring.
     */
    private object ReceiptMapper : Function<ResponseEnvelope<*>, Boolean> {
        override fun apply(responseEnvelope: ResponseEnvelope<*>): Boolean {
            return responseEnvelope.isSuccess
        }
    }

    /**
     * The clip checks run on the calling thread; the returned Disposable is dropped, so failures
     * are seen only in the log.
     */
    fun saveDubResult(roomId:String, audios:List<DubAudio>) {
        if (audios.isEmpty()) {
            Logger.warn("EmojiDubRepo", "saveDubResult:$roomId 没有配音！")
            return
        }
        var duration = 0
        audios.forEach {
            duration += it.duration.toInt()
        }
        // Each clip duration is truncated with toInt before summing; clips of 400 and 500 total
        // 900, below 1000, so nothing is saved.
        if (duration < 1000) {
            Logger.warn("EmojiDubRepo", "saveDubResult:$roomId 录音时长太短了！$audios")
            return
        }

        // Read before the chain starts, so the saved uid belongs to whoever is signed in at call
        // time.
        val uid = currentUser.userProfile.userId

        Observable.just(roomId)
                .map (object :Function<String, DubResult> {
            override fun apply(id:String): DubResult {
                val lastAudio = audios.last()
                // submit().get() blocks until the file is ready, which works only because
                // subscribeOn puts this map on an io thread; a load failure goes to the error
                // handler and skips both the insert and the video start.
                val file = Glide.with(context)
                    .asFile()
                    .load(lastAudio.imageUrl)
                    .submit()
                    .get()

                val options = ImageFileUtils.readImageBounds(file)
                // The clips are stored as JSON text, and the thumb, width and height all come from
                // the last clip.
                val dubResult = DubResult( id, uid, JsonUtils.toJson(audios), thumb = lastAudio.imageUrl, width = options.outWidth, height = options.outHeight)
                return dubResult
            }

        })
        .map(ResultSaver)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doAfterNext(object : Consumer<Any> {
            // observeOn puts this on the main thread, and it runs only after ResultSaver has
            // inserted the row.
            override fun accept(t: Any) {
                videoCreator.start()
                DubVideoCreator.startDubService(context)
            }
        })
        .subscribe({ }, { Logger.warn("EmojiDubRepo", "saveDubResult:$roomId failed: $it") })
    }

    /**
     * Emits Unit, which is ignored; doAfterNext only needs an item in order to fire.
     */
    private object ResultSaver : Function<DubResult, Unit> {
        override fun apply(dubResult: DubResult) {
            DubGameDatabase.db.dubResultDao().insertResult(dubResult)
        }
    }




    /** Grabs the emoji of this turn for the signed-in user. */
    fun grabEmoji(roomId: String, turn: Int): Observable<DubGrabResult> {
        return dubApiService.grabEmoji(mapOf("room_id" to roomId, "turn" to turn.toString()))
                .map(GrabResultExtractor)
                .subscribeOn(Schedulers.io())
    }

    /** Heartbeat of the player who is dubbing this turn. */
    fun dubHeart(roomId: String, turn: Int): Observable<Boolean> {
        // SyncAckMapper emits true for every response, so only a thrown error reaches onError.
        return dubApiService.voiceHeart(mapOf("room_id" to roomId, "turn" to turn.toString()))
                .map(SyncAckMapper)
                .subscribeOn(Schedulers.io())
    }

    /** Sends num likes for the dub of uid in this turn. */
    fun giveDubLikeCount(roomId: String, uid: String, turn: Int, num: Int): Observable<Boolean> {
        return dubApiService.likeVoice(mapOf("room_id" to roomId, "uid" to uid, "turn" to turn.toString(), "num" to num.toString()))
                .map(ReceiptMapper)
                .subscribeOn(Schedulers.io())
    }

    /** Sends num dislikes for the dub of uid in this turn. */
    fun stepOnDubCount(roomId: String, uid: String, turn: Int, num: Int): Observable<Boolean> {
        // DeleteAckMapper ignores the envelope and emits true, unlike the like call, which reports
        // the success flag.
        return dubApiService.dislikeVoice(mapOf("room_id" to roomId, "uid" to uid, "turn" to turn.toString(), "num" to num.toString()))
                .map(DeleteAckMapper)
                .subscribeOn(Schedulers.io())
    }

    /** Reports the uploaded dub audio of this turn. */
    fun sendDubAudio(roomId: String, turn: Int, url: String, duration: Long): Observable<Boolean> {
        return dubApiService.uploadVoiceEmoji(mapOf("room_id" to roomId, "turn" to turn.toString(), "voice_url" to url, "duration" to duration.toString()))
                .map(ReceiptMapper)
                .subscribeOn(Schedulers.io())
    }

    companion object

    private object SyncAckMapper : Function<ResponseEnvelope<*>, Boolean> {
        override fun apply(responseEnvelope: ResponseEnvelope<*>): Boolean {
            return true
        }
    }

    private object DeleteAckMapper : Function<ResponseEnvelope<*>, Boolean> {
        override fun apply(responseEnvelope: ResponseEnvelope<*>): Boolean {
            return true
        }
    }
}
