/*
 * Captures 16-bit microphone PCM on a background thread and passes each buffer to a
 * RecordListener. start() moves the recorder from idle (0) to starting (1) and launches
 * recordLoop. recordLoop switches to recording (2), opens AudioRecord with optional platform noise
 * suppression and echo cancelling, and reads buffers until stop() sets stopping (3) or cancelled
 * is raised. A run ends in release(), which frees the AudioRecord, calls onStop and returns to
 * idle. Failures and cancellation reach the listener through onError as a RecordException.
 */
package cn.almenex.audio.record

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import cn.almenex.audio.AudioUtil
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

class AudioRecorder(@JvmField val params: RecordParams, private val listener: RecordListener) {

    companion object {

        /**
         * Every field of RecordParams is fixed, so this instance equals any other RecordParams.
         */
        val defaultParams = RecordParams()

        /**
         * One background thread for file work such as merging sections.
         */
        val executor: java.util.concurrent.Executor = java.util.concurrent.Executors.newSingleThreadExecutor()

        /**
         * Body of the recording thread, written as an extension so it can reach the recorder's
         * private state.
         */
        private fun AudioRecorder.recordLoop() {
            var noiseSuppressor: NoiseSuppressor? = null
            var echoCanceler: AcousticEchoCanceler? = null
            try {
                // Only a pending start advances to recording. If stop() already set 3, the loop
                // below never runs and the finally block still releases.
                synchronized(this) { if (state == 1) state = 2 }
                // Samples are read into a ShortArray, so other encodings are refused here and
                // reported as a code-0 error by the catch.
                if (params.pcmBits != AudioFormat.ENCODING_PCM_16BIT) {
                    throw IllegalArgumentException("pcmBits only support 16BIT")
                }
                val record = AudioRecord(
                    MediaRecorder.AudioSource.MIC, params.sampleRate, params.channel, params.pcmBits, bufferSize
                )
                // When the platform suppressor is used, noiseSuppressed stays false, so samples
                // are not cleaned a second time in software.
                if (params.clearNoise && NoiseSuppressor.isAvailable()) {
                    noiseSuppressor = NoiseSuppressor.create(record.audioSessionId)
                } else {
                    // fall back to software noise clearing when the platform suppressor is unavailable
                    noiseSuppressed = params.clearNoise
                }
                if (params.clearAcousticEcho && AcousticEchoCanceler.isAvailable()) {
                    echoCanceler = AcousticEchoCanceler.create(record.audioSessionId)
                }
                // Stored before startRecording so that stop() on another thread can stop this
                // instance.
                audioRecord = record
                record.startRecording()
                var volume = 0
                var startRecording = false
                // Raising cancelled leaves the loop without a stop() call, and the finally block
                // then reports code 1.
                while (isRecording() && !cancelled.get()) {
                    // A fresh array for each read, so a buffer already handed to onData is not
                    // overwritten by the next read.
                    val vbuf = ShortArray(bufferSize)
                    val length = record.read(vbuf, 0, vbuf.size)
                    if (length >= 0) {
                        System.nanoTime()
                        // the first buffer only measures the volume and is not delivered
                        if (volume != 0 || !enabled) {
                            // Volume can only be negative here while enabled is true, and in that
                            // case every later buffer is skipped.
                            if (enabled && volume <= 0) {
                                continue
                            }
                            // onStart fires once, just before the first delivered buffer, not when
                            // the AudioRecord starts.
                            if (startRecording.not()) {
                                listener.onStart(this)
                                startRecording = true
                            }
                            if (noiseSuppressed) {
                                AudioUtil.clearNoise(vbuf, 0, length, noiseLevel)
                            }
                            listener.onData(vbuf, length)
                        } else {
                            // Measured again on each buffer while the result stays 0, so silent
                            // input keeps delaying onStart.
                            volume = AudioUtil.calcVolume(vbuf, length)
                        }
                    } else {
                        Log.e("Recorder", "error=$length")
                        // A failed read after stop() is not reported. While still recording, it is
                        // reported with the negative read code.
                        if (isRecording()) {
                            reportError(RecordException(length, "读取录音数据失败"))
                        }
                        break
                    }
                }
            } catch (tr: Throwable) {
                Log.e("Recorder", "run", tr)
                // Code 0 covers anything thrown in the try, including the encoding check and
                // AudioRecord construction.
                reportError(RecordException(0, "record failed", tr))
            } finally {
                noiseSuppressor?.release()
                echoCanceler?.release()
                // Code 1 tells the listener the run ended by cancellation. release() then clears
                // the flag.
                if (cancelled.get()) {
                    reportError(RecordException(1, "cancel"))
                }
                release()
            }
        }
    }

    interface RecordListener {
        @Throws(IOException::class)
        fun onStop()

        @Throws(IOException::class)
        fun onStart(recorder: AudioRecorder)

        fun onError(error: AudioRecorder.RecordException)

        @Throws(IOException::class)
        fun onData(data: ShortArray, size: Int)
    }

    /**
     * Fixed capture settings: 44.1 kHz, mono, 16-bit, with noise clearing and echo cancelling both
     * requested.
     */
    class RecordParams {
        @JvmField
        val sampleRate = 44100
        val channel = AudioFormat.CHANNEL_IN_MONO
        val pcmBits = AudioFormat.ENCODING_PCM_16BIT
        val clearNoise = true
        val clearAcousticEcho = true
        /**
         * Minimum AudioRecord buffer size in bytes, computed once per instance. The recorder uses
         * it both as the AudioRecord size and as the ShortArray length.
         */
        val bufferSize: Int =
            AudioRecord.getMinBufferSize(sampleRate, channel, pcmBits)

        fun getChannelCount(): Int {
            if (AudioFormat.CHANNEL_IN_STEREO == channel) return 2
            return 1
        }

        fun getBitDepth(): Int {
            return if (pcmBits == AudioFormat.ENCODING_PCM_16BIT) {
                16
            } else {
                8
            }
        }

        /**
         * bufferSize is left out because it is derived from sampleRate, channel and pcmBits.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RecordParams) return false

            if (sampleRate != other.sampleRate) return false
            if (channel != other.channel) return false
            if (pcmBits != other.pcmBits) return false
            if (clearNoise != other.clearNoise) return false
            if (clearAcousticEcho != other.clearAcousticEcho) return false

            return true
        }

        override fun hashCode(): Int {
            var result = sampleRate
            result = 31 * result + channel
            result = 31 * result + pcmBits
            result = 31 * result + (if (clearNoise) 1 else 0)
            result = 31 * result + (if (clearAcousticEcho) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "RecordParams(sampleRateInHz=$sampleRate, channel=$channel, pcmBits=$pcmBits, clearNoise=$clearNoise, clearAcousticEcho=$clearAcousticEcho)"
        }
    }

    /**
     * code is 0 for thrown failures, 1 for cancellation, or the negative result of
     * AudioRecord.read.
     */
    class RecordException @JvmOverloads constructor(
        @JvmField val code: Int,
        message: String,
        cause: Throwable? = null
    ) : RuntimeException(message, cause) {
        companion object {}
    }

    /**
     * 0 idle, 1 starting, 2 recording, 3 stopping. It is written from both the caller's thread and
     * the recorder thread.
     */
    @Volatile
    private var state = 0
    private var audioRecord: AudioRecord? = null
    private var noiseSuppressed = false
    private var enabled = true
    private val bufferSize = params.bufferSize
    /**
     * Level passed to AudioUtil.clearNoise when software noise clearing is active.
     */
    private var noiseLevel = 128.toShort()


    /**
     * Setting this true ends the loop with a cancel error rather than a plain stop. start() and
     * release() reset it.
     */
    @JvmField
    var cancelled = AtomicBoolean()

    /**
     * Turns anything that escapes the recorder thread into a code-0 onError.
     */
    private val exceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
        reportError(RecordException(0, e.message ?: "", e))
    }

    fun isIdle() = state == 0

    fun isRecording() = state == 2

    /**
     * The check and the switch to 3 share the lock with recordLoop's 1-to-2 step, so the two
     * cannot interleave. The loop then exits on its next check, and exceptions from stop() are
     * ignored.
     */
    fun stop() {
        synchronized(this) {
            if (isIdle() || state == 3) return
            state = 3
        }
        try {
            audioRecord?.stop()
        } catch (e: Exception) {

        }
    }

    /**
     * Does nothing unless idle, so a second call during a run is ignored.
     */
    fun start() {
        if (!isIdle()) return
        state = 1
        cancelled.set(false)
        val recordThread =
            thread(true, name = "audio-recorder") {
                recordLoop()
            }
        recordThread.uncaughtExceptionHandler = exceptionHandler
    }

    /**
     * Runs last on the recorder thread. State returns to 0 only after onStop, so a start() from
     * inside onStop is ignored.
     */
    private fun release() {
        cancelled.set(false)
        try {
            audioRecord?.release()
        } catch (e: Exception) {
        }
        try {
            listener.onStop()
        } catch (t: Throwable) {
            Log.e("Recorder", "onStop", t)
        }
        state = 0
    }

    private fun reportError(error: RecordException) {
        listener.onError(error)
    }
}
