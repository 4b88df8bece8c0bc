// Stand-in for Tencent LiteAV SDK (LiteAVSDK_Smart/Professional 6.x-7.x, vendor AAR with native engine): live player without decoding or network: it keeps its
// state and reports connect (2001) and play-begin (2004) on startPlay to its listener.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    static final int PLAY_EVT_CONNECT_SUCC = 2001;
    static final int PLAY_EVT_PLAY_BEGIN = 2004;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener playListener;
    private TXCloudVideoView playerView;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.playListener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    private void post(final int event) {
        handler.post(() -> {
            ITXLivePlayListener listener = playListener;
            if (listener != null) {
                listener.onPlayEvent(event, new Bundle());
            }
        });
    }

    /** 0 on start, -1 for an empty URL. */
    public int startPlay(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        playing = true;
        post(PLAY_EVT_CONNECT_SUCC);
        post(PLAY_EVT_PLAY_BEGIN);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = true;
    }

    /** Answers with no picture: nothing is decoded here. */
    public void snapshot(final ITXSnapshotListener listener) {
        handler.post(() -> listener.onSnapshot(null));
    }
}
