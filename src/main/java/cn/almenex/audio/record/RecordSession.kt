/*
 * Holds a recording's params with an AudioTrack and Handler that module code assigns.
 */
package cn.almenex.audio.record

import android.media.AudioTrack
import android.os.Handler

class RecordSession(private val params: AudioRecorder.RecordParams) {
    companion object {}

    internal var audioTrack: AudioTrack? = null
    internal lateinit var handler: Handler
}
