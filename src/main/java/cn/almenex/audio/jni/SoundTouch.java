/*
 * Wraps a native instance addressed by handle: the constructor creates it, processFile and
 * setPitchSemiTones take that handle, and release frees it and zeroes the field. finalize calls
 * release as a fallback.
 */
package cn.almenex.audio.jni;

public final class SoundTouch extends AudioNativeBase
{
    public long handle = 0L;

    public SoundTouch()
    {
        this.handle = newInstance();
    }

    private final native void deleteInstance(long handle);

    private static final native long newInstance();

    public final native int processFile(long handle, String srcPath, String dstPath);

    public final native void setPitchSemiTones(long handle, float pitch);

    @Override
    protected final void finalize()
            throws Throwable
    {
        release();
        super.finalize();
    }

    public final void release()
    {
        // A zero handle means the instance is already released, so repeated release or finalize
        // calls do nothing.
        if (this.handle == 0L) {
            return;
        }
        deleteInstance(this.handle);
        this.handle = 0L;
    }
}
