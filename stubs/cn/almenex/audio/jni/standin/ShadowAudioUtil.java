// Stand-in for the native methods of cn.almenex.audio.AudioUtil in the app's native library "audio": the volume of a
// buffer and a noise gate (AudioLibrary).
package cn.almenex.audio.jni.standin;

import cn.almenex.audio.AudioUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioUtil.class)
public class ShadowAudioUtil extends ShadowAudioNativeBase {
    @Implementation
    protected static int calcVolume(short[] samples, int length) {
        return AudioLibrary.calcVolume(samples, length);
    }

    @Implementation
    protected static void clearNoise(short[] samples, int offset, int length, short threshold) {
        AudioLibrary.clearNoise(samples, offset, length, threshold);
    }
}
