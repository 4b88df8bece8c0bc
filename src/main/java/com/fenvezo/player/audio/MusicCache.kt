/*
 * Holds the cached music players in insertion order, keyed by original address, together with the
 * volume that new wrappers start at. releaseListener removes a wrapper and releases it once its
 * track finishes.
 */
package com.fenvezo.player.audio

import android.content.Context
import com.fenvezo.player.audio.CachedMusicPlayer.PlaybackListener

internal class MusicCache(internal val context: Context) {

    /**
     * 音乐缓存器
     * 键：原始地址字符串
     * 值：缓存的音乐播放器对象
     */
    internal val players = LinkedHashMap<String, CachedMusicPlayer>()

    internal val releaseListener: PlaybackListener = object : PlaybackListener {
        override fun onFinished(music: CachedMusicPlayer) {
            players.remove(music.url)?.release()
        }
    }

    internal var volume = 1f

    internal fun forEachPlayer(action: (CachedMusicPlayer) -> Unit) {
        for (entry in players){
            action.invoke(entry.value)
        }
    }
}
