/*
 * Plays sound files through a SoundPool of at most ten streams. A LoadCallback gets a file, asks
 * the pool to load it, records the returned sound ID under its key and queues a voice for that ID.
 * When the pool reports a sample loaded, the listener set in initPool takes that sample's voices
 * off the queue and plays them at the current volume, but only if the status is 0. Each play
 * stores its stream ID under the sound ID. The pool is built once in init, and initPool returns
 * early while one exists.
 */
package com.fenvezo.player.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.SparseIntArray
import com.fenvezo.player.util.TargetCallback
import java.io.File
import java.util.LinkedList
import java.util.Queue

class SoundPlayer(internal val context: Context) {

    /**
     * A voice to start once its sample has loaded. Equality covers both fields, so removeAll drops
     * every queued entry equal to one in the filtered list.
     */
    class PendingVoice(val soundId: Int, val loop: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PendingVoice) return false
            return soundId == other.soundId && loop == other.loop
        }

        override fun hashCode(): Int {
            return soundId * 31 + loop
        }

        override fun toString(): String {
            return "PenddingVoice(id=$soundId, loop=$loop)"
        }
    }

    /**
     * Sound IDs returned by SoundPool.load, keyed by the LoadCallback key. Only nonzero IDs are
     * stored.
     */
    internal val loadedIds = mutableMapOf<String, Int>()

    /**
     * Latest stream ID for each sound ID. A later play of the same sound overwrites the earlier
     * entry.
     */
    internal val streamIds = SparseIntArray()

    /**
     * LoadCallback sets this back to null when its load succeeds or fails.
     */
    internal var pendingLoad: TargetCallback<File>? = null

    /**
     * Voices whose load was requested but that have not played yet. The completion listener removes
     * only the voices of the sample that finished loading.
     */
    private val pendingVoices: Queue<PendingVoice> = LinkedList<PendingVoice>()

    internal var soundPool: SoundPool? = null

    internal var volume = 1f

    init {
        initPool()
    }

    @SuppressLint("NewApi")
    internal fun initPool() {
        if (soundPool != null) return
        // The builder API needs Lollipop. Older devices use the constructor with the music stream
        // and the same stream limit.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes).build()
        } else {
            @Suppress("DEPRECATION")
            SoundPool(10, AudioManager.STREAM_MUSIC, 0)
        }
        // A completed load plays only the queued voices of the sound that finished, and only when
        // the load succeeded.
        soundPool?.setOnLoadCompleteListener { _, sampleId, status ->
            val ready = pendingVoices.filter { it.soundId == sampleId }
            // Matching voices are removed before the status check, so a failed load drops them
            // without playing.
            pendingVoices.removeAll(ready)
            if (status == 0) {
                ready.forEach { playSound(it.soundId, it.loop) }
            }
        }
    }

    internal fun playSound(soundId: Int, loop: Int) {
        // Without a pool, nothing plays and no stream ID is stored.
        val soundManager = this.soundPool ?: return
        // Priority is 1 and the rate is 1f. The loop value goes to SoundPool unchanged: 0 plays
        // once and -1 repeats until stopped.
        val streamId = soundManager.play(
                soundId,
                volume,
                volume,
                1,
                loop,
                1f
        )
        streamIds.put(soundId, streamId)
    }

    class LoadCallback(
            private val player: SoundPlayer,
            private val key: String
    ) : TargetCallback<File> {
        override fun onLoaded(resource: File) {
            val loop = 0
            // The ID is 0 when there is no pool or the file is missing. In that case nothing is
            // queued and loadedIds is unchanged.
            val soundId = if (player.soundPool == null
                    || resource.exists().not()) 0
            else {
                // The returned ID is queued with loop 0, so the completion listener plays the
                // sound once.
                player.soundPool!!.load(resource.absolutePath, 1)
                        .also { player.pendingVoices.offer(PendingVoice(it, loop)) }
            }
            if (soundId != 0) {
                player.loadedIds[key] = soundId
            }
            player.pendingLoad = null
        }

        override fun onLoadFailed() {
            super.onLoadFailed()
            player.pendingLoad = null
        }
    }

}
