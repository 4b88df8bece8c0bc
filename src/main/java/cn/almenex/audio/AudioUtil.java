/*
 * Bundles static audio helpers: two native sample operations, a WAV-to-MP3 call delegated to the
 * native Lame converter, and a conversion that feeds PCM from a native WAV reader into an
 * AacEncoder. The conversion opens the reader, reads its sample rate and channel count to
 * configure the encoder, then lets the encoder pull PCM through readPcm until encode returns. The
 * reader and the output stream are closed in finally, in that order.
 */
package cn.almenex.audio;

import cn.almenex.audio.encoder.AacEncoder;
import cn.almenex.audio.encoder.Lame;
import cn.almenex.audio.jni.AudioNativeBase;
import cn.almenex.audio.jni.WavInFile;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUtil extends AudioNativeBase
{

    public static native int calcVolume(short[] samples, int length);

    public static native void clearNoise(short[] samples, int offset, int length, short threshold);

    public static void encodeMp3(String wavPath, String mp3Path, int inputBufferSize) throws IOException
    {
        // The channel count passed to the native converter is fixed at 2; inputBufferSize goes in
        // as the third native argument.
        Lame.convertWav2Mp3(wavPath, mp3Path, inputBufferSize, 2);
    }

    public static void convertWavToMp3(String wavPath, String dstPath) throws IOException
    {
        // The reader is created before the try, so a failure in its constructor leaves nothing for
        // this method to close.
        WavInFile wavInFile = new WavInFile(wavPath);
        wavInFile.checkOpen();
        int sampleRate = WavInFile.getSampleRate(wavInFile.handle);
        int numChannels = WavInFile.getNumChannels(wavInFile.handle);
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = new FileOutputStream(dstPath);
            // The encoder pulls its input through readPcm; each call fills buffer from index 0
            // with up to length bytes and returns the count from the native read.
            new AacEncoder(sampleRate, numChannels) {

                @Override
                public final int readPcm(byte[] buffer,
                                   int length)
                        throws IOException
                {
                    // Rejects a reader that was closed while encoding is still pulling data.
                    wavInFile.checkOpen();
                    return WavInFile.read(wavInFile.handle, buffer, 0, length);
                }

            }
            .encode(fileOutputStream);
        } catch (IOException e)
        {
            throw e;
        } finally
        {
            wavInFile.close();
            if (fileOutputStream != null) {
                try
                {
                    // A failure while closing the stream is only printed, so it never replaces an
                    // exception thrown by encoding.
                    fileOutputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
