/*
 * On a finished background music download, gives the file's absolute path to the host's pusher and
 * clears bgmLiveData.
 */
package com.evneren.flash.ui.live.host

import io.reactivex.functions.Consumer
import java.io.File

class BgmDownloadSuccessHandler(private val host: LiveHostRoomViewModel) :
    Consumer<Any> {
    override fun accept(it: Any) {
        val file = it as File
        host.livePushUtil.setBgmPath(file.absolutePath)
        host.bgmLiveData.value = null
    }
}
