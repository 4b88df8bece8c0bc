// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): microphone settings, a plain holder.
package com.qiniu.pili.droid.shortvideo;

public class PLMicrophoneSetting {
    private boolean aecEnabled;
    private boolean nsEnabled;

    public boolean isAECEnabled() {
        return aecEnabled;
    }

    public void setAECEnabled(boolean enabled) {
        this.aecEnabled = enabled;
    }

    public boolean isNSEnabled() {
        return nsEnabled;
    }

    public void setNSEnabled(boolean enabled) {
        this.nsEnabled = enabled;
    }
}
