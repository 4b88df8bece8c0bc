/*
 * Adapts a MediaController.MediaPlayerControl to ProgressTicker.TimeSource and holds it only
 * weakly, so the adapter does not keep the player alive; duration and position both read 0 once
 * the player is gone.
 */
package com.evneren.flash.utils

import android.widget.MediaController
import java.lang.ref.WeakReference

class MediaPlayerProgress(controller: MediaController.MediaPlayerControl) : ProgressTicker.TimeSource{

    private val controllerRef = WeakReference(controller)

    override fun duration(): Long {
        return controllerRef.get()?.duration?.toLong() ?: 0
    }

    override fun position(): Long {
        return controllerRef.get()?.currentPosition?.toLong() ?: 0
    }

}
