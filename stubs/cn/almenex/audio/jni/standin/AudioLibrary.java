// Stand-in for the app's native library "audio" (libaudio.so, loaded by cn.almenex.audio.jni.AudioNativeBase), which
// is not in the tree: its WAV reader, writer and merger, volume and noise gate, written in Java. The Robolectric shadows
// beside this file (named in src/test/resources/robolectric.properties) hand the app's native calls to it; MP3 encoding
// goes to jump3r (a Java port of LAME) and pitch to TarsosDSP, both from Maven Central.
package cn.almenex.audio.jni.standin;

import android.os.CancellationSignal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AudioLibrary {
    private AudioLibrary() {
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();

    static long register(Object instance) {
        long handle = nextHandle.getAndIncrement();
        handles.put(handle, instance);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T lookup(long handle, Class<T> type) {
        Object instance = handles.get(handle);
        if (!type.isInstance(instance)) {
            throw new IllegalStateException("no " + type.getSimpleName() + " for handle " + handle);
        }
        return (T) instance;
    }

    static <T> T unregister(long handle, Class<T> type) {
        T instance = lookup(handle, type);
        handles.remove(handle);
        return instance;
    }

    /** A PCM WAV file being read: its format from the "fmt " chunk, then the bytes of its "data" chunk. */
    static final class Reader {
        final int sampleRate;
        final int channels;
        final int bitsPerSample;
        private final InputStream in;
        private long remaining;

        Reader(String path) throws IOException {
            in = new BufferedInputStream(new FileInputStream(path));
            try {
                byte[] riff = readFully(12);
                if (!"RIFF".equals(new String(riff, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(riff, 8, 4, "US-ASCII"))) {
                    throw new IOException("not a WAV file: " + path);
                }
                int rate = 0;
                int numChannels = 0;
                int bits = 0;
                while (true) {
                    byte[] chunk = readFully(8);
                    String id = new String(chunk, 0, 4, "US-ASCII");
                    long size = readInt(chunk, 4) & 0xFFFFFFFFL;
                    if ("fmt ".equals(id)) {
                        byte[] fmt = readFully((int) size);
                        if (readShort(fmt, 0) != 1) {
                            throw new IOException("not PCM: " + path);
                        }
                        numChannels = readShort(fmt, 2);
                        rate = readInt(fmt, 4);
                        bits = readShort(fmt, 14);
                        skip(size & 1);
                    } else if ("data".equals(id)) {
                        if (rate == 0) {
                            throw new IOException("data before fmt: " + path);
                        }
                        // A writer that was never closed leaves 0 (or 0xFFFFFFFF): read to the end of the file then.
                        remaining = size == 0 || size == 0xFFFFFFFFL ? Long.MAX_VALUE : size;
                        break;
                    } else {
                        skip(size + (size & 1));
                    }
                }
                sampleRate = rate;
                channels = numChannels;
                bitsPerSample = bits;
            } catch (IOException e) {
                in.close();
                throw e;
            }
        }

        /** Up to len bytes of PCM into buffer at offset; -1 at the end of the data. */
        int read(byte[] buffer, int offset, int len) throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int count = in.read(buffer, offset, (int) Math.min(len, remaining));
            if (count < 0) {
                remaining = 0;
                return -1;
            }
            remaining -= count;
            return count;
        }

        byte[] readAll() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = read(buffer, 0, buffer.length)) >= 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }

        void close() throws IOException {
            in.close();
        }

        private byte[] readFully(int length) throws IOException {
            byte[] bytes = new byte[length];
            int done = 0;
            while (done < length) {
                int count = in.read(bytes, done, length - done);
                if (count < 0) {
                    throw new EOFException();
                }
                done += count;
            }
            return bytes;
        }

        private void skip(long count) throws IOException {
            while (count > 0) {
                long skipped = in.skip(count);
                if (skipped <= 0) {
                    throw new EOFException();
                }
                count -= skipped;
            }
        }
    }

    /** A PCM WAV file being written: a 44-byte header whose sizes are filled in at close. */
    static final class Writer {
        final String path;
        final int sampleRate;
        final int channels;
        final int bitsPerSample;
        private final OutputStream out;
        private long dataBytes;

        Writer(String path, int sampleRate, int channels, int bitsPerSample) throws IOException {
            this.path = path;
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.bitsPerSample = bitsPerSample;
            out = new BufferedOutputStream(new FileOutputStream(path));
            out.write(header(0));
        }

        void writeBytes(byte[] data, int offset, int length) throws IOException {
            out.write(data, offset, length);
            dataBytes += length;
        }

        void writeSamples(short[] data, int offset, int length) throws IOException {
            byte[] bytes = new byte[length * 2];
            for (int i = 0; i < length; i++) {
                short sample = data[offset + i];
                bytes[2 * i] = (byte) sample;
                bytes[2 * i + 1] = (byte) (sample >> 8);
            }
            writeBytes(bytes, 0, bytes.length);
        }

        long durationMs() {
            long bytesPerSecond = (long) sampleRate * channels * bitsPerSample / 8;
            return bytesPerSecond == 0 ? 0 : dataBytes * 1000 / bytesPerSecond;
        }

        void close() throws IOException {
            out.close();
            try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
                file.write(header(dataBytes));
            }
        }

        private byte[] header(long dataSize) {
            byte[] h = new byte[44];
            putAscii(h, 0, "RIFF");
            putInt(h, 4, (int) (36 + dataSize));
            putAscii(h, 8, "WAVE");
            putAscii(h, 12, "fmt ");
            putInt(h, 16, 16);
            putShort(h, 20, 1);
            putShort(h, 22, channels);
            putInt(h, 24, sampleRate);
            putInt(h, 28, sampleRate * channels * bitsPerSample / 8);
            putShort(h, 32, channels * bitsPerSample / 8);
            putShort(h, 34, bitsPerSample);
            putAscii(h, 36, "data");
            putInt(h, 40, (int) dataSize);
            return h;
        }
    }

    /**
     * The PCM of each source, in order, into one WAV at outputPath in the first source's format; answers its duration
     * in ms. The signal is checked before each source.
     */
    static long merge(String outputPath, String[] sources, CancellationSignal signal) throws IOException {
        Writer writer = null;
        try {
            for (String source : sources) {
                if (signal != null) {
                    signal.throwIfCanceled();
                }
                Reader reader = new Reader(source);
                try {
                    if (writer == null) {
                        writer = new Writer(outputPath, reader.sampleRate, reader.channels, reader.bitsPerSample);
                    } else if (reader.sampleRate != writer.sampleRate || reader.channels != writer.channels
                            || reader.bitsPerSample != writer.bitsPerSample) {
                        throw new IOException("format of " + source + " differs from the first source's");
                    }
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = reader.read(buffer, 0, buffer.length)) >= 0) {
                        writer.writeBytes(buffer, 0, count);
                    }
                } finally {
                    reader.close();
                }
            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return writer == null ? 0 : writer.durationMs();
    }

    /** The level of a buffer in decibels of its mean square (0 for silence). */
    static int calcVolume(short[] samples, int length) {
        if (length <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double mean = sum / length;
        return mean <= 1 ? 0 : (int) (10 * Math.log10(mean));
    }

    /** A noise gate: samples quieter than threshold become silence. */
    static void clearNoise(short[] samples, int offset, int length, short threshold) {
        for (int i = offset; i < offset + length; i++) {
            if (Math.abs(samples[i]) < threshold) {
                samples[i] = 0;
            }
        }
    }

    static short[] toShorts(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        }
        return samples;
    }

    private static int readShort(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
    }

    private static int readInt(byte[] b, int at) {
        return readShort(b, at) | (readShort(b, at + 2) << 16);
    }

    private static void putAscii(byte[] b, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            b[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] b, int at, int value) {
        putShort(b, at, value);
        putShort(b, at + 2, value >> 16);
    }
}
