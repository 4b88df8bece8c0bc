// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player, vendor jar + native engine): prepared callback.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
