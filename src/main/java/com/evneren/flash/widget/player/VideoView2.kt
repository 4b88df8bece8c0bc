package com.evneren.flash.widget.player

import android.content.Context
import android.widget.VideoView
import com.tencent.ijk.media.player.IMediaPlayer

/**
 * The app's video view: the platform VideoView, which also takes the player listeners in their
 * IMediaPlayer form (the player argument is not passed on) and can be released.
 */
class VideoView2(context: Context) : VideoView(context) {

    fun setOnCompletionListener(listener: IMediaPlayer.OnCompletionListener?) {
        setOnCompletionListener(if (listener == null) null else android.media.MediaPlayer.OnCompletionListener {
            listener.onCompletion(null)
        })
    }

    fun setOnInfoListener(listener: IMediaPlayer.OnInfoListener?) {
        setOnInfoListener(if (listener == null) null else android.media.MediaPlayer.OnInfoListener { _, what, extra ->
            listener.onInfo(null, what, extra)
        })
    }

    /** Stops playback and frees the player. */
    fun release() {
        stopPlayback()
    }
}
