package com.evneren.flash.widget.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import com.tencent.ijk.media.player.IMediaPlayer

/**
 * The app's video player: a VideoView that also sets the player's volume (0 mutes a paused
 * page, 1 restores it; a volume set before the video is prepared applies once it is), takes the
 * player listeners in their IMediaPlayer form (the player argument is not passed on) and can be released.
 */
class VideoView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {
    private var player: MediaPlayer? = null
    private var leftVolume = 1f
    private var rightVolume = 1f
    private var preparedListener: MediaPlayer.OnPreparedListener? = null

    init {
        super.setOnPreparedListener { mp ->
            player = mp
            mp.setVolume(leftVolume, rightVolume)
            preparedListener?.onPrepared(mp)
        }
    }

    override fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener?) {
        preparedListener = l
    }

    fun setVolume(left: Float, right: Float) {
        leftVolume = left
        rightVolume = right
        player?.setVolume(left, right)
    }

    override fun stopPlayback() {
        player = null
        super.stopPlayback()
    }

    override fun setVideoURI(uri: Uri?) {
        player = null
        super.setVideoURI(uri)
    }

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
