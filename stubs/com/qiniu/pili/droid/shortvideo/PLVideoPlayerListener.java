// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): editor preview playback end.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoPlayerListener {
    void onCompletion();
}
