// Stand-in for Tencent LiteAV SDK's bundled ijkplayer interface (com.tencent.ijk.media.player, vendor AAR): the
// listener types and info codes the app names.
package com.tencent.ijk.media.player;

public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_END = 702;

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
