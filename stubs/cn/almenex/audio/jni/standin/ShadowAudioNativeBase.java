// Stand-in for the app's native library "audio" (see AudioLibrary): the library is not there to load, so the loading
// that AudioNativeBase's static block does is left out; the shadows of its subclasses do the native methods' work.
package cn.almenex.audio.jni.standin;

import cn.almenex.audio.jni.AudioNativeBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioNativeBase.class)
public class ShadowAudioNativeBase {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
