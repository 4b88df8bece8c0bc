package com.evneren.flash.widget.player

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

/**
 * The readers' video player: a VideoView that also sets the player's volume (0 mutes a paused
 * page, 1 restores it). A volume set before the video is prepared applies once it is.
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
}
