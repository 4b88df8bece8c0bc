// Stand-in for the native method of cn.almenex.audio.encoder.Lame in the app's native library "audio" (LAME): WAV to
// MP3 through jump3r, the Java port of LAME (de.sciss:jump3r on Maven Central).
package cn.almenex.audio.jni.standin;

import cn.almenex.audio.encoder.Lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

@Implements(Lame.class)
public class ShadowLame extends ShadowAudioNativeBase {
    /**
     * The sample rate and channels of the MP3 are the WAV's own, from its header. The callers (AudioUtil.encodeMp3)
     * pass a LAME quality in the third argument (5 and 7: LAME's middle and low), which is used as such; the fourth
     * is not read.
     */
    @Implementation
    protected static void convertWav2Mp3(String inputPath, String outputPath, int sampleRate, int channels)
            throws IOException {
        AudioLibrary.Reader reader = new AudioLibrary.Reader(inputPath);
        LameEncoder encoder = null;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath))) {
            int quality = sampleRate >= 0 && sampleRate <= 9 ? sampleRate : LameEncoder.QUALITY_MIDDLE;
            encoder = new LameEncoder(
                    new AudioFormat(reader.sampleRate, reader.bitsPerSample, reader.channels, true, false),
                    LameEncoder.BITRATE_AUTO, LameEncoder.CHANNEL_MODE_AUTO, quality, false);
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int count;
            while ((count = fill(reader, pcm)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, count, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            if (encoder != null) {
                encoder.close();
            }
            reader.close();
        }
    }

    /** Fills buffer as far as the data goes; 0 at its end. */
    private static int fill(AudioLibrary.Reader reader, byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int count = reader.read(buffer, done, buffer.length - done);
            if (count < 0) {
                break;
            }
            done += count;
        }
        return done;
    }
}
