/*
 * Once the player is prepared, hides stateView and starts the auto-play controller if there is
 * one.
 */
package com.evneren.flash.ui.read.old

import com.evneren.flash.R
import com.evneren.flash.widget.GlobalStateView
import com.pili.pldroid.player.PLOnPreparedListener
import com.pili.pldroid.player.widget.PLVideoTextureView

class VideoPreparedListener(val fragment: OldReadFragment, val videoView: PLVideoTextureView) : PLOnPreparedListener {
    override fun onPrepared(p0: Int) {
        val stateView = fragment.view?.findViewById<GlobalStateView>(R.id.stateView)
        stateView?.hide()
        // The video starts only while the fragment is resumed, so a preparation that finishes in
        // the background does not start playback.
        if (fragment.isResumed) {
            videoView.start()
        }
        fragment.autoPlayController?.start()
    }
}
