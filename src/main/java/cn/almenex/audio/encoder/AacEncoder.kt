/*
 * Encodes raw PCM into a stream of AAC frames using an Android MediaCodec encoder, putting a
 * 7-byte ADTS header in front of each frame. A subclass supplies the audio through readPcm. encode
 * sets up the codec, then alternates feedInput, which queues PCM into codec input buffers, with
 * drainOutput, which writes each encoded frame to the stream. The codec, buffer arrays,
 * bufferInfo, byte counter and timestamp are fields that encode sets up and both helpers share, so
 * the helpers only work after that setup. Once input ends, output is drained until the codec flags
 * end of stream, then the stream is closed and the codec is stopped and released.
 */
package cn.almenex.audio.encoder

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer

/**
 * A encoder to encode pcm data to aac (ADTS) data.
 */
abstract class AacEncoder(private val sampleRate: Int, private val channelCount: Int) {
    private val bitrate = 64000
    private val mimeType = MediaFormat.MIMETYPE_AUDIO_AAC
    private val aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC
    // Maximum number of microseconds to wait for a buffer to become available
    private val timeoutUs: Long = 1000L * 5
    // MPEG-4 Sampling Frequency Table
    private val sampleRates = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
    /**
     * Stays -1 only until init finds the rate in sampleRates; its position there (3 for 48000, 4
     * for 44100) is written into every ADTS header.
     */
    private var sampleRateIndex = -1
    private lateinit var format: MediaFormat
    private lateinit var codec: MediaCodec
    private lateinit var inputBuffers: Array<ByteBuffer>
    private lateinit var outputBuffers: Array<out ByteBuffer>
    private lateinit var bufferInfo: MediaCodec.BufferInfo
    /**
     * Running total of PCM bytes queued since encode began, from which each input timestamp is
     * derived.
     */
    private var readBytes = 0
    private var presentationTimeUs = 0L
    private lateinit var tempBuffer: ByteArray

    /**
     * Fills buffer with up to size bytes of PCM and returns how many were written; returning -1
     * makes feedInput queue an empty end-of-stream buffer.
     */
    @Throws(IOException::class)
    abstract fun readPcm(buffer: ByteArray, size: Int): Int

    /**
     * Rejects at construction any sample rate missing from the table, since the header carries
     * only the table index.
     */
    init {
        for (index in sampleRates.indices) {
            if (sampleRate == sampleRates[index]) {
                sampleRateIndex = index
                break
            }
        }
        if (sampleRateIndex == -1) {
            throw IllegalArgumentException("Not support sample rate $sampleRate")
        }
    }

    @Throws(IOException::class)
    fun encode(outputStream: OutputStream) {
        try {
            Log.d("M4aEncoder", "Preparing PCMEncoder")
            format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount)
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile)
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            codec = MediaCodec.createEncoderByType(mimeType).apply {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                start()
            }
            inputBuffers = codec.inputBuffers
            outputBuffers = codec.outputBuffers
            bufferInfo = MediaCodec.BufferInfo()
            readBytes = 0
            presentationTimeUs = 0
            // Scratch array that readPcm fills before its bytes are copied into the codec's input
            // buffer; 44100 Hz gives 88200 bytes.
            tempBuffer = ByteArray(sampleRate * 2)
        } catch (e: IOException) {
            Log.e("M4aEncoder", "Exception while initializing PCMEncoder", e)
            throw e
        }
        var inputDone = false
        try {
            while (!inputDone) {
                inputDone = feedInput()
                drainOutput(outputStream)
            }
            // bufferInfo keeps the flags of the last dequeued output buffer, so this keeps
            // draining until the codec emits its end-of-stream buffer.
            while ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                drainOutput(outputStream)
            }
            outputStream.close()
        } finally {
            Log.d("M4aEncoder", "Stopping PCMEncoder")
            codec.stop()
            codec.release()
        }
    }

    private fun feedInput(): Boolean {
        var index = 0
        var isLastSample = false
        var count = 0
        // Fills input buffers until none frees up within the timeout, input ends, or more than
        // sampleRate * 50 bytes were queued in this call (2,205,000 at 44100 Hz), so output is
        // drained between large batches.
        while (index != MediaCodec.INFO_TRY_AGAIN_LATER && !isLastSample && count <= sampleRate * 50) {
            index = codec.dequeueInputBuffer(timeoutUs)
            if (index >= 0) {
                val buffer = inputBuffers[index].apply { clear() }
                val size = readPcm(tempBuffer, buffer.limit())
                if (size == -1) {
                    codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    isLastSample = true
                } else {
                    count += size
                    readBytes += size
                    buffer.put(tempBuffer, 0, size)
                    codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0)
                    // The next buffer's timestamp assumes 2 bytes per sample per channel: 88200
                    // bytes read at 44100 Hz mono gives 1,000,000 µs.
                    presentationTimeUs = 1000000L * (readBytes / (2 * channelCount)) / sampleRate
                }
            }
        }
        // True only once the end-of-stream buffer was queued, which ends encode's feed loop.
        return isLastSample
    }

    @SuppressLint("WrongConstant")
    private fun drainOutput(outputStream: OutputStream) {
        var outputIndex = 0
        // Pulls every ready output buffer and returns at the first INFO_TRY_AGAIN_LATER, that is
        // once nothing arrives within timeoutUs.
        while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs)
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Indices dequeued after this refer to the refreshed array.
                outputBuffers = codec.outputBuffers
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                format = codec.outputFormat
            } else if (outputIndex >= 0 && ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 || bufferInfo.size == 0)) {
                val outData = ByteArray(bufferInfo.size + 7) // + 7 for ADTS header
                val packetLen = bufferInfo.size + 7 // include ADTS header
                outData[0] = 0xFF.toByte()
                outData[1] = 0xF9.toByte()
                // Packs profile minus one, the sample-rate index and the channel count's high bit.
                outData[2] = (((aacProfile - 1) shl 6) + (sampleRateIndex shl 2) + (channelCount shr 2)).toByte()
                // packetLen counts header plus frame and is split over bytes 3 to 5: bits above 10
                // here, bits 3 to 10 in byte 4, the low 3 bits at the top of byte 5; a 300-byte
                // frame gives 307, so byte 4 is 0x26 and byte 5 is 0x7F.
                outData[3] = (((channelCount and 3) shl 6) + (packetLen shr 11)).toByte()
                outData[4] = ((packetLen and 0x7FF) shr 3).toByte()
                outData[5] = (((packetLen and 7) shl 5) + 0x1F).toByte()
                outData[6] = 0xFC.toByte()
                outputBuffers[outputIndex].apply {
                    position(bufferInfo.offset)
                    limit(bufferInfo.offset + bufferInfo.size)
                    get(outData, 7, bufferInfo.size) // skip the header
                    // Resets position and limit so the whole buffer is usable again when it goes
                    // back to the codec.
                    clear()
                }
                outputStream.write(outData, 0, outData.size)
                codec.releaseOutputBuffer(outputIndex, false)
            } else if (outputIndex >= 0) {
                // Codec config buffers that carry data are returned to the codec without being
                // written.
                codec.releaseOutputBuffer(outputIndex, false)
            }
        }
    }
}
