/*
 * Declares the native conversion from a WAV file path to an MP3 file path.
 */
package cn.almenex.audio.encoder;

import cn.almenex.audio.jni.AudioNativeBase;

import java.io.IOException;

public class Lame extends AudioNativeBase  {
    public static native void convertWav2Mp3(String inputPath, String outputPath, int sampleRate, int channels) throws IOException;
}
