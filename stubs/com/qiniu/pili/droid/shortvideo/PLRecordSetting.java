// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): recording settings, a plain holder.
package com.qiniu.pili.droid.shortvideo;

import java.io.File;

public class PLRecordSetting {
    private long maxRecordDuration = 10 * 1000;
    private boolean recordSpeedVariable;
    private File videoCacheDir;
    private String videoFilepath;

    public long getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public void setMaxRecordDuration(long durationMs) {
        this.maxRecordDuration = durationMs;
    }

    public void setRecordSpeedVariable(boolean variable) {
        this.recordSpeedVariable = variable;
    }

    /** (sic) the SDK's name. */
    public boolean IsRecordSpeedVariable() {
        return recordSpeedVariable;
    }

    public File getVideoCacheDir() {
        return videoCacheDir;
    }

    public void setVideoCacheDir(File dir) {
        this.videoCacheDir = dir;
    }

    public String getVideoFilepath() {
        return videoFilepath;
    }

    public void setVideoFilepath(String path) {
        this.videoFilepath = path;
    }
}
