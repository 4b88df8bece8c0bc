/*
 * Adapts a player control to ProgressTicker.TimeSource, holding it weakly and reporting 0 for
 * duration and position once it has been collected.
 */
package com.evneren.flash.utils

import com.pili.pldroid.player.IMediaController

import java.lang.ref.WeakReference

class PlayerTimeSource(controller: IMediaController.MediaPlayerControl) : ProgressTicker.TimeSource {
    private val controllerRef = WeakReference(controller)

    override fun duration(): Long {
        return controllerRef.get()?.duration ?: 0L
    }

    override fun position(): Long {
        return controllerRef.get()?.currentPosition ?: 0L
    }
}
