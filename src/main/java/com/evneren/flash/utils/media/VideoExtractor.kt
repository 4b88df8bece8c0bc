/*
 * Copies the video track of a media file into a new MP4 without re-encoding. selectTracks must run
 * first: it opens the source and records the index and format of each audio and video track it
 * finds. writeVideoTrack then uses the video index and format to add a MediaMuxer track and copy
 * every sample with its time and flags. One MediaExtractor serves every call, and release frees
 * it, so release must come last.
 */
package com.evneren.flash.utils.media

import android.annotation.TargetApi
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import java.io.IOException
import java.nio.ByteBuffer

class VideoExtractor(private val videoFile: String) {

    private val extractor = MediaExtractor()
    /**
     * -1 means no track of that kind has been found; writeVideoTrack returns false while the video
     * index is still -1.
     */
    private var audioTrackIndex: Int = -1
    private var videoTrackIndex: Int = -1

    private var audioFormat: MediaFormat? = null
    private var videoFormat: MediaFormat? = null

    @Throws(IOException::class)
    fun selectTracks() {
        this.extractor.setDataSource(videoFile)
        val numTracks = this.extractor.trackCount

        for (i in 0 until numTracks) {
            val format = this.extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            // Tracks without a MIME type are skipped, and when a file has several audio or video
            // tracks the last one of each kind wins.
            when {
                mime == null -> continue
                mime.startsWith("audio/") -> {
                    this.audioTrackIndex = i
                    this.audioFormat = format
                }
                mime.startsWith("video/") -> {
                    this.videoTrackIndex = i
                    this.videoFormat = format
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Throws(IOException::class)
    fun writeVideoTrack(outputFile: String): Boolean {
        if (videoTrackIndex < 0) {
            return false
        }
        val videoFormat = videoFormat ?: return false

        val muxer = MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            val videoTrack = muxer.addTrack(videoFormat)
            muxer.start()

            // The buffer is sized from the track's maximum input size, so any single sample fits
            // in one read.
            val byteBuffer = ByteBuffer.allocate(videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
            extractor.selectTrack(videoTrackIndex)
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

            var sampleSize = extractor.readSampleData(byteBuffer, 0)
            val bufferInfo = MediaCodec.BufferInfo()

            while (sampleSize != -1) {
                bufferInfo.size = sampleSize
                bufferInfo.offset = 0
                bufferInfo.flags = extractor.sampleFlags
                bufferInfo.presentationTimeUs = extractor.sampleTime
                muxer.writeSampleData(videoTrack, byteBuffer, bufferInfo)
                // Clearing the buffer lets the next readSampleData fill it from position 0 again.
                byteBuffer.clear()
                extractor.advance()
                sampleSize = extractor.readSampleData(byteBuffer, 0)
            }

            muxer.stop()
        } finally {
            muxer.release()
        }
        // Unselecting lets the same extractor be reused for another track, but this step is
        // skipped if muxing throws.
        extractor.unselectTrack(videoTrackIndex)
        return true
    }

    fun release() {
        audioTrackIndex = -1
        videoTrackIndex = -1
        audioFormat = null
        videoFormat = null
        this.extractor.release()
    }
}
