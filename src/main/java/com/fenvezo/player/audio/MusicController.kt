/*
 * Declares the playback contract MediaManager implements: volumes, three track channels, effects,
 * pause, resume and stop.
 */
package com.fenvezo.player.audio

interface MusicController {
    fun setVolume(volume: Float)
    fun setUserVolume(volume: Float)
    fun setBgmVolume(volume: Float)

    fun playUserMusic(url: String?, callback: ((success: Boolean) -> Unit)? = null)
    fun playBgmMusic(url: String?)
    fun playLooping(url: String?)

    fun playEffect(url: String?)

    fun pause()
    fun resume()

    fun stopAll()
}
