// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player, vendor jar + native engine): info callback and the info code the app checks.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    void onInfo(int what, int extra);
}
