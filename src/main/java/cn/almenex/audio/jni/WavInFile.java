/*
 * Holds a native WAV reader handle created from a path. Callers pass that handle to the static
 * query and read methods, use checkOpen to reject a closed reader, and call close to free it. A
 * zero handle marks the closed state: close sets it and checkOpen tests it, and finalize closes as
 * a fallback.
 */
package cn.almenex.audio.jni;

import java.io.Closeable;
import java.io.IOException;

public class WavInFile extends AudioNativeBase
        implements Closeable
{
    private final String path;
    public long handle;

    @Override
    protected void finalize()
            throws Throwable
    {
        close();
        super.finalize();
    }

    public WavInFile(String path)
            throws IOException
    {
        this.path = path;
        this.handle = create(path);
    }

    @Override
    public void close() throws IOException {
        if (this.handle != 0L) {
            destroy(handle);
        }
        // Zeroing after destroy turns later close calls into no-ops and makes checkOpen throw.
        handle = 0L;
    }

    public final void checkOpen()
    {
        if (handle == 0L) {
            throw new IllegalStateException("File was closed!");
        }
    }

    private static native long create(String path)
            throws IOException;

    private static native void destroy(long handle)
            throws IOException;

    public static native int getNumChannels(long handler);

    public static native int getSampleRate(long handler);

    public static native int read(long handle, byte[] buffer,
                                  int offset, int len) throws IOException;
}
