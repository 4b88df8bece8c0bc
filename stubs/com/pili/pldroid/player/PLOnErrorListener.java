// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player, vendor jar + native engine): error callback; true when handled.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
