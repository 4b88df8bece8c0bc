/*
 * Calls the fragment's onDanmuClick when playback completes, and does nothing else on completion.
 */
package com.evneren.flash.ui.read.old

import com.pili.pldroid.player.PLOnCompletionListener

class PlaybackCompletionListener(val fragment: OldReadFragment) : PLOnCompletionListener{
    override fun onCompletion() {
        fragment.onDanmuClick()
    }
}
