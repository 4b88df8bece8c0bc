/*
 * Requests and abandons transient audio focus for the music stream through the system
 * AudioManager. The AudioManager is fetched lazily on the first request. The focus listener is
 * built once, on that first request, so later requests keep the callback given then. abandonFocus
 * does nothing until a request has created both.
 */
package com.fenvezo.player.audio

import android.content.Context
import android.media.AudioManager

class AudioFocusHelper(private val context: Context) {

    private var audioManager: AudioManager? = null
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    interface AudioFocusCallback

    fun requestFocus(callback: AudioFocusCallback): Int {
        if (audioManager == null) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        }

        if (focusListener == null) {
            focusListener = AudioFocusListener(callback)
        }

        // The AudioManager's result code is returned unchanged for the caller to check.
        return audioManager!!.requestAudioFocus(
            focusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT // 短暂获得焦点
        )
    }

    fun abandonFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager!!.abandonAudioFocus(focusListener)
        }
    }

    private class AudioFocusListener(private val callback: AudioFocusCallback) : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
        }
    }
}
