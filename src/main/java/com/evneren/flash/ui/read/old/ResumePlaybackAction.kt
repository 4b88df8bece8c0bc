/*
 * Resets and restarts the fragment's auto-play controller, starts its video view, then calls
 * releaseDanmu; any view that is absent is skipped.
 */
package com.evneren.flash.ui.read.old

internal class ResumePlaybackAction(private val fragment: OldReadFragment) : () -> Unit {
    override fun invoke() {
        fragment.autoPlayController?.reset()
        fragment.autoPlayController?.start()
        fragment.videoView?.start()
        fragment.releaseDanmu()
    }
}
