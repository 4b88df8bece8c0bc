/*
 * Combines the video of one file with the audio of another into a single MP4. mux first tries
 * muxTracks, which copies samples through Android's MediaMuxer on API 18 and up. If that throws an
 * exception, mux swallows it and builds the same output path with mp4parser instead, parsing the
 * video as MP4 and reading the audio as an AAC stream. On failure muxTracks logs, stops and
 * releases its muxer, then rethrows, so the muxer is closed before the fallback runs.
 */
package com.evneren.flash.utils.media

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import android.os.Build
import cn.almenex.common.utils.Logger
import com.googlecode.mp4parser.FileDataSourceImpl
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

object VideoMuxer {
    @JvmStatic
    @Throws(IOException::class)
    fun mux(videoFilePath: String,audioFilePath:String,outputFile:String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try {
                muxTracks(videoFilePath,audioFilePath,outputFile)
                return
            }catch (e:Exception){
                // ignore error
            }
        }
        // The mp4parser fallback also runs below API 18, where this code does not try MediaMuxer.
        val mp4 = FileDataSourceImpl(File(videoFilePath))
        var aac: FileDataSourceImpl? = null
        try {
            val video = MovieCreator.build(mp4)
            aac = FileDataSourceImpl(audioFilePath)
            video.addTrack(AACTrackImpl(aac))

            val out = DefaultMp4Builder().build(video)

            val fos = FileOutputStream(outputFile)
            // use closes the stream once the container is written, and FileOutputStream truncates
            // any partial file left by the MediaMuxer attempt.
            fos.use { out.writeContainer(fos.channel) }
        } finally {
            aac?.close()
            mp4.close()
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    private fun muxTracks(videoFilePath: String, audioFilePath: String, outputFile: String): Boolean {
        var muxer: MediaMuxer? = null
        var videoExtractor: MediaExtractor? = null
        var audioExtractor: MediaExtractor? = null
        try {
            muxer = MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Set up the tracks.
            videoExtractor = MediaExtractor()
            videoExtractor.setDataSource(videoFilePath)

            audioExtractor = MediaExtractor()
            audioExtractor.setDataSource(audioFilePath)

            // Only track 0 of each input is used, so the video file must list its video first and
            // the audio file its audio first.
            videoExtractor.selectTrack(0)
            val videoFormat = videoExtractor.getTrackFormat(0)
            val videoTrack = muxer.addTrack(videoFormat)

            audioExtractor.selectTrack(0)
            val audioFormat = audioExtractor.getTrackFormat(0)
            val audioTrack = muxer.addTrack(audioFormat)

            Logger.debug("VideoMuxer", "Video Format " + videoFormat.toString())
            Logger.debug("VideoMuxer", "Audio Format " + audioFormat.toString())

            // Each sample is read 100 bytes into a 256 KiB buffer, and BufferInfo.offset tells the
            // muxer where it starts, so a sample can use at most 262,044 bytes. For example, a
            // 200,000-byte sample occupies bytes 100 to 200,099.
            val offset = 100
            val sampleSize = 256 * 1024
            val videoBuf = ByteBuffer.allocate(sampleSize)
            val audioBuf = ByteBuffer.allocate(sampleSize)
            val videoBufferInfo = MediaCodec.BufferInfo()
            val audioBufferInfo = MediaCodec.BufferInfo()


            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)

            // Start muxer
            muxer.start()

            // Mux video

            var sawEOS2 = false
            // All video samples are written before any audio. The loop ends when readSampleData
            // returns a negative size at end of stream, and audioBufferInfo.size is still 0 here,
            // so only the video size decides.
            while (!sawEOS2) {

                videoBufferInfo.offset = offset
                videoBufferInfo.size = videoExtractor.readSampleData(videoBuf, offset)

                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    sawEOS2 = true
                    // The size is reset to 0 because the audio loop also tests
                    // videoBufferInfo.size and would otherwise stop at once.
                    videoBufferInfo.size = 0

                } else {
                    videoBufferInfo.presentationTimeUs = videoExtractor.sampleTime
                    videoBufferInfo.flags = videoExtractor.sampleFlags
                    muxer.writeSampleData(videoTrack, videoBuf, videoBufferInfo)
                    videoExtractor.advance()
                }
            } // End of while


            var sawEOS1 = false
            while (!sawEOS1) {

                audioBufferInfo.offset = offset
                audioBufferInfo.size = audioExtractor.readSampleData(audioBuf, offset)

                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    sawEOS1 = true
                    audioBufferInfo.size = 0
                } else {
                    audioBufferInfo.presentationTimeUs = audioExtractor.sampleTime
                    audioBufferInfo.flags = audioExtractor.sampleFlags
                    muxer.writeSampleData(audioTrack, audioBuf, audioBufferInfo)
                    audioExtractor.advance()
                } // End if


            } // End of while


            Logger.debug("VideoMuxer", "Output: $outputFile")
        } catch ( t: Throwable) {
            // Failures from stop and release are ignored, so the original throwable is the one
            // rethrown to mux.
            Logger.errorWithThrowable("VideoMuxer", "Mixer Error", t)
            try {
                muxer?.stop()
            } catch ( e: Exception) {
            }
            try {
                muxer?.release()
            } catch ( e: Exception) {
            }

            throw t
        } finally {
            videoExtractor?.release()
            audioExtractor?.release()
        }
        try {
            // stop finishes writing the MP4. Any error from it or from release is ignored, and the
            // method still returns true.
            muxer?.stop()
        } catch (e:Exception){
        }
        try {
            muxer?.release()
        } catch (e:Exception){
        }

        return true
    }
}
