// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player, vendor jar + native engine): playback end callback.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
