/*
 * Handles a failed background music download: shows a toast and clears the host's bgmLiveData.
 */
package com.evneren.flash.ui.live.host

import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.functions.Consumer

class BgmDownloadErrorHandler(private val host: LiveHostRoomViewModel) :
    Consumer<Any> {
    override fun accept(it: Any) {
        ToastUtils.toast("背景音乐下载失败")
        host.bgmLiveData.value = null
    }
}
