/*
 * Checks whether the microphone can actually be opened by creating a short-lived AudioRecord with
 * the fixed settings held in the fields: microphone source, 44100 Hz, stereo and 16-bit PCM. It
 * starts the recorder and confirms that it reports the recording state. Once a recorder is
 * created, it is stopped if initialized and always released before the method returns.
 */
package com.evneren.flash.utils

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

object AudioRecordChecker {

    private var minBufferSize = 0
    private var audioSource = MediaRecorder.AudioSource.MIC
    private var sampleRate = 44100
    private var channelConfig = AudioFormat.CHANNEL_IN_STEREO
    private var audioFormat = AudioFormat.ENCODING_PCM_16BIT

    @JvmStatic
    fun canRecordAudio(context: Context): Boolean {
        minBufferSize = 0
        // getMinBufferSize returns zero or a negative error code when the platform rejects this
        // format combination, so the method answers false before any recorder exists.
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        if (minBufferSize <= 0) {
            return false
        }
        val audioRecord = AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize)
        try {
            audioRecord.startRecording()
            val recordingState = audioRecord.recordingState
            if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                return false
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return false
        } finally {
            // stop() runs only on an initialized recorder, because stopping an uninitialized one
            // throws; release() runs on every path.
            if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop()
            }
            audioRecord.release()
        }
        return true
    }

}
