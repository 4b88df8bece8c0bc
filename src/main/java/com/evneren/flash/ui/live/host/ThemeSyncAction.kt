/*
 * After a theme change succeeds, posts the theme data to the host's themeLiveData and broadcasts
 * the background image and theme to the room group in one sync message.
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.model.live.LiveTheme
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.model.live.SyncMessageData
import io.reactivex.functions.Consumer

class ThemeSyncAction(private val host: LiveHostRoomViewModel,
                      private val data: LiveThemeData,
                      private val theme: LiveTheme,
                      private val s: String) : Consumer<Any?> {
    override fun accept(it: Any?) {
        host.themeLiveData.postValue(data)
        host.syncHostMessage(SyncMessageData(bgImage = s, theme = theme))
    }

}
