/*
 * After a background image update succeeds, converts the url with ResourceLoader.toBackupUrl,
 * shows the result as the background and broadcasts it to the room group.
 */
package com.evneren.flash.ui.live.host

import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.model.live.SyncMessageData
import io.reactivex.functions.Consumer

class ThemeSyncHandler(private val host: LiveHostRoomViewModel, private val url: String) :
    Consumer<Any> {
    override fun accept(it: Any) {
        val toBackgroundUrl = ResourceLoader.toBackupUrl(url)
        host.bgImageLiveData.postValue(toBackgroundUrl)
        host.syncHostMessage(SyncMessageData(bgImage = toBackgroundUrl))
    }
}
