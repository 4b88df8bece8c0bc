// Stand-in for the native methods of cn.almenex.audio.jni.WavInFile in the app's native library "audio": a PCM WAV
// reader (AudioLibrary.Reader) behind each handle.
package cn.almenex.audio.jni.standin;

import cn.almenex.audio.jni.WavInFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(WavInFile.class)
public class ShadowWavInFile extends ShadowAudioNativeBase {
    @Implementation
    protected static long create(String path) throws IOException {
        return AudioLibrary.register(new AudioLibrary.Reader(path));
    }

    @Implementation
    protected static void destroy(long handle) throws IOException {
        AudioLibrary.unregister(handle, AudioLibrary.Reader.class).close();
    }

    @Implementation
    protected static int getNumChannels(long handle) {
        return AudioLibrary.lookup(handle, AudioLibrary.Reader.class).channels;
    }

    @Implementation
    protected static int getSampleRate(long handle) {
        return AudioLibrary.lookup(handle, AudioLibrary.Reader.class).sampleRate;
    }

    @Implementation
    protected static int read(long handle, byte[] buffer, int offset, int len) throws IOException {
        return AudioLibrary.lookup(handle, AudioLibrary.Reader.class).read(buffer, offset, len);
    }
}
