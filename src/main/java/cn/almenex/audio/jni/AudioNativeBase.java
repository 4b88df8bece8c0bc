/*
 * Loads the native "audio" library once, when any subclass is first initialized.
 */
package cn.almenex.audio.jni;

import android.util.Log;

public abstract class AudioNativeBase
{
    static
    {
        System.loadLibrary("audio");
        Log.i("AudioNativeLib", "loadLibraty");
    }
}
