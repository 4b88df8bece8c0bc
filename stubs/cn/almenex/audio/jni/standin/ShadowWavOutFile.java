// Stand-in for the native methods of cn.almenex.audio.jni.WavOutFile in the app's native library "audio": a PCM WAV
// writer (AudioLibrary.Writer) behind each handle, and the merge of WAV files into one.
package cn.almenex.audio.jni.standin;

import android.os.CancellationSignal;

import cn.almenex.audio.jni.WavOutFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(WavOutFile.class)
public class ShadowWavOutFile extends ShadowAudioNativeBase {
    @Implementation
    protected static long create(String path, int sampleRate, int numChannels, int bitsPerSample) throws IOException {
        return AudioLibrary.register(new AudioLibrary.Writer(path, sampleRate, numChannels, bitsPerSample));
    }

    @Implementation
    protected static void destroy(long handle) throws IOException {
        AudioLibrary.unregister(handle, AudioLibrary.Writer.class).close();
    }

    @Implementation
    protected static long getDuration(long handle) {
        return AudioLibrary.lookup(handle, AudioLibrary.Writer.class).durationMs();
    }

    @Implementation
    protected static void write(long handle, short[] data, int offset, int length) throws IOException {
        AudioLibrary.lookup(handle, AudioLibrary.Writer.class).writeSamples(data, offset, length);
    }

    /** sources: the paths joined with ';'. */
    @Implementation
    protected static long mergeSources(String outputPath, String sources, CancellationSignal cancellationSignal)
            throws IOException {
        return AudioLibrary.merge(outputPath, sources.split(";"), cancellationSignal);
    }
}
