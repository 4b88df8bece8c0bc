// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): one image of an image-to-video composition, a plain holder (the composer reads its path and duration).
package com.qiniu.pili.droid.shortvideo;

public class PLComposeItem {
    private final String filePath;
    private long durationMs;
    private long transitionTimeMs;

    public PLComposeItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setTransitionTimeMs(long transitionTimeMs) {
        this.transitionTimeMs = transitionTimeMs;
    }
}
