// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): editor source/destination settings, a plain holder.
package com.qiniu.pili.droid.shortvideo;

public class PLVideoEditSetting {
    private String sourceFilepath;
    private String destFilepath;
    private boolean keepOriginFile = true;

    public void setSourceFilepath(String path) {
        this.sourceFilepath = path;
    }

    public String getSourceFilepath() {
        return sourceFilepath;
    }

    public void setDestFilepath(String path) {
        this.destFilepath = path;
    }

    public String getDestFilepath() {
        return destFilepath;
    }

    public boolean isKeepOriginFile() {
        return keepOriginFile;
    }

    public void setKeepOriginFile(boolean keep) {
        this.keepOriginFile = keep;
    }
}
