/*
 * Reacts only to the rendering-start info event. It sets displayUrlLive to an empty string and
 * then refreshes the player UI.
 */
package com.evneren.flash.ui.read.old

import com.pili.pldroid.player.PLOnInfoListener

class VideoInfoListener(val fragment: OldReadFragment) : PLOnInfoListener {
    override fun onInfo(p0: Int, p1: Int) {
        if (p0 != PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) return
        fragment.viewModel.displayUrlLive.value = ""
        fragment.refreshPlayerUi()
    }
}
