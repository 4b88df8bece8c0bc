// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): one audio track to mix into a video, a plain holder (durations in microseconds).
package com.qiniu.pili.droid.shortvideo;

public class PLMixAudioFile {
    private final String filepath;
    private boolean looping;
    private long durationInVideo;
    private float volume = 1.0f;

    public PLMixAudioFile(String filepath) {
        this.filepath = filepath;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public long getDurationInVideo() {
        return durationInVideo;
    }

    public void setDurationInVideo(long durationUs) {
        this.durationInVideo = durationUs;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
