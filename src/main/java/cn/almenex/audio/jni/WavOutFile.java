/*
 * Writes short samples through a native WAV writer and merges several source files into one output
 * natively. The constructor creates the writer from the format values, writeSamples appends
 * samples while it is open, and close saves the duration before destroying it, so getDurationMs
 * still answers after close. close, getDurationMs, checkOpen and deleteFile synchronize on the
 * instance, so their handle checks and the release do not interleave with each other.
 */
package cn.almenex.audio.jni;

import android.os.CancellationSignal;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class WavOutFile extends AudioNativeBase
        implements Closeable
{
    private final int bitsPerSample;
    public final String outputPath;
    private long cachedDuration = 0L;
    private long handle;
    private final int numChannels;
    private final int sampleRate;

    public WavOutFile(String outputPath, int sampleRate, int numChannels, int bitsPerSample)
            throws IOException
    {
        this.outputPath = outputPath;
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
        this.bitsPerSample = bitsPerSample;
        this.handle = create(outputPath, sampleRate, numChannels, bitsPerSample);
    }

    private static native long create(String path, int sampleRate, int numChannels, int bitsPerSample)
            throws IOException;

    private static native void destroy(long handle)
            throws IOException;

    private static native long getDuration(long handle);

    private static native void write(long handle, short[] data, int offset, int length)
            throws IOException;

    @Override
    protected void finalize()
            throws Throwable
    {
        close();
        super.finalize();
    }

    @Override
    public synchronized void close()
            throws IOException
    {
        if (this.handle == 0L) {
            return;
        }
        // The duration must be read before destroy, because the handle no longer refers to a
        // writer afterwards.
        this.cachedDuration = getDuration(this.handle);
        destroy(handle);
        this.handle = 0L;
        Log.i("WavOutFile", "close:" + this.outputPath);
    }

    public final String getPath()
    {
        return this.outputPath;
    }

    public final synchronized long getDurationMs()
    {
        // Once the writer is closed, the duration comes from the value close saved.
        if (this.handle == 0L) {
            return this.cachedDuration;
        }
        long val = getDuration(this.handle);
        return val;
    }

    private synchronized void checkOpen()
    {
        if (handle == 0L) {
            throw new IllegalStateException("File was closed!");
        }
    }

    /**
     * Writes the first len shorts of data, always starting at offset 0. An empty array is
     * rejected, and so is a len larger than the array: len 1024 with a 512-element array throws
     * IndexOutOfBoundsException.
     */
    public final void writeSamples(short[] data, int len)
            throws IOException
    {
        checkOpen();
        if (data.length == 0) {
            throw new IllegalArgumentException("data不能为空");
        }
        if (0 + len > data.length) {
            throw new IndexOutOfBoundsException(
                    "offset+len=" + (0 + len) + " > data.length" + data.length);
        }
        write(handle, data, 0, len);
    }

    public static native long mergeSources(String outputPath, String sources, CancellationSignal cancellationSignal)
            throws IOException;

    /**
     * Joins the paths with ';' and no trailing separator, so {"a.wav", "b.wav"} becomes
     * "a.wav;b.wav". It passes that string and the cancellation signal to mergeSources and returns
     * its result.
     */
    public static long mergeSourceFiles(String[] sourcePaths, String outputPath, CancellationSignal cancellationSignal)
            throws IOException
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sourcePaths.length; i++)
        {
            builder.append(sourcePaths[i]);
            //合并文件名字符串
            if (i < sourcePaths.length - 1) {
                builder.append(';');
            }
        }
        return mergeSources(outputPath, builder.toString(), cancellationSignal);
    }

    public final synchronized void deleteFile()
            throws IOException
    {
        // Closing first releases the native writer and saves the duration before the file is
        // removed.
        close();
        new File(this.outputPath).delete();
    }
}
