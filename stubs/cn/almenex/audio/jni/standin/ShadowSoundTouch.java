// Stand-in for the native methods of cn.almenex.audio.jni.SoundTouch in the app's native library "audio" (SoundTouch):
// a WAV file's pitch moved by semitones with its length kept, through TarsosDSP (com.github.st-h:TarsosDSP on Maven
// Central): WSOLA time stretch, then resampling back to the length.
package cn.almenex.audio.jni.standin;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.UniversalAudioInputStream;
import be.tarsos.dsp.resample.RateTransposer;

import cn.almenex.audio.jni.SoundTouch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.IOException;

@Implements(SoundTouch.class)
public class ShadowSoundTouch extends ShadowAudioNativeBase {
    /** The settings behind a handle. */
    static final class Settings {
        float pitchSemiTones;
    }

    @Implementation
    protected static long newInstance() {
        return AudioLibrary.register(new Settings());
    }

    @Implementation
    protected void deleteInstance(long handle) {
        AudioLibrary.unregister(handle, Settings.class);
    }

    @Implementation
    protected void setPitchSemiTones(long handle, float pitch) {
        AudioLibrary.lookup(handle, Settings.class).pitchSemiTones = pitch;
    }

    /**
     * srcPath's WAV with its pitch moved into a new WAV at dstPath; 0 when done. A file of more than one channel is
     * copied unchanged.
     */
    @Implementation
    protected int processFile(long handle, String srcPath, String dstPath) throws IOException {
        float semiTones = AudioLibrary.lookup(handle, Settings.class).pitchSemiTones;
        AudioLibrary.Reader reader = new AudioLibrary.Reader(srcPath);
        byte[] pcm;
        try {
            pcm = reader.readAll();
        } finally {
            reader.close();
        }
        final AudioLibrary.Writer writer =
                new AudioLibrary.Writer(dstPath, reader.sampleRate, reader.channels, reader.bitsPerSample);
        try {
            // Only 16-bit mono sound with a non-zero shift has its pitch moved; any other file is
            // copied byte for byte. The SoundTouch library itself also shifts the pitch of
            // multi-channel sound.
            if (reader.channels != 1 || reader.bitsPerSample != 16 || semiTones == 0f) {
                writer.writeBytes(pcm, 0, pcm.length);
                return 0;
            }
            double factor = Math.pow(2, -semiTones / 12.0);
            WaveformSimilarityBasedOverlapAdd wsola = new WaveformSimilarityBasedOverlapAdd(
                    WaveformSimilarityBasedOverlapAdd.Parameters.speechDefaults(factor, reader.sampleRate));
            AudioDispatcher dispatcher = new AudioDispatcher(
                    new UniversalAudioInputStream(new ByteArrayInputStream(pcm),
                            new TarsosDSPAudioFormat(reader.sampleRate, 16, 1, true, false)),
                    wsola.getInputBufferSize(), wsola.getOverlap());
            wsola.setDispatcher(dispatcher);
            dispatcher.addAudioProcessor(wsola);
            dispatcher.addAudioProcessor(new RateTransposer(factor));
            final IOException[] failure = new IOException[1];
            dispatcher.addAudioProcessor(new AudioProcessor() {
                @Override
                public boolean process(AudioEvent audioEvent) {
                    // The first getOverlap() samples repeat the previous buffer's end.
                    float[] samples = audioEvent.getFloatBuffer();
                    int from = audioEvent.getOverlap();
                    short[] out = new short[samples.length - from];
                    for (int i = 0; i < out.length; i++) {
                        out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, samples[from + i] * 32767f));
                    }
                    try {
                        writer.writeSamples(out, 0, out.length);
                    } catch (IOException e) {
                        failure[0] = e;
                        return false;
                    }
                    return true;
                }

                @Override
                public void processingFinished() {
                }
            });
            dispatcher.run();
            if (failure[0] != null) {
                throw failure[0];
            }
            return 0;
        } finally {
            writer.close();
        }
    }
}
