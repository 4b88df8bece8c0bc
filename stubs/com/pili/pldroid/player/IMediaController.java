// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player, vendor jar + native engine): the player control a media controller drives.
package com.pili.pldroid.player;

public interface IMediaController {
    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();
    }
}
