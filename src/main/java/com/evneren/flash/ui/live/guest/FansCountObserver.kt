/*
 * Adds each emitted delta to fansNum in the cached space info and republishes the same object so
 * its observers refresh.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class FansCountObserver(private val activity: LiveGuestActivity) : Observer<Int> {
    override fun onChanged(t: Int) {
        val fansCount = t
        // Before the info is loaded the delta is dropped; when loaded, fansNum 10 with a delta of
        // 1 becomes 11.
        val info = activity.userInfoViewModel.spaceInfo.value ?: return
        info.fansNum = info.fansNum + fansCount
        activity.userInfoViewModel.spaceInfo.value = info
    }
}
