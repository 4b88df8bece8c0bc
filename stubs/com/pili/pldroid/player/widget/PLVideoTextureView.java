// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player, vendor jar + native engine): a FrameLayout that keeps the player
// state without decoding: a new source reports onPrepared (duration 0) on the next main-loop turn, start/pause/seek
// only change the state, and no frame, info or completion event ever comes.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

/**
 * The library's view applies looping, volume, aspect ratio, orientation and AVOptions to playback,
 * but here they are only stored and never read.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepared = () -> {
        PLOnPreparedListener listener = this.onPreparedListener;
        if (listener != null) {
            listener.onPrepared(0);
        }
    };
    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;
    private PLOnInfoListener onInfoListener;
    private AVOptions avOptions;
    private Uri videoUri;
    private boolean looping;
    private int displayAspectRatio;
    private int displayOrientation;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean playing;
    private long position;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setAVOptions(AVOptions options) {
        this.avOptions = options;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
        this.displayAspectRatio = ratio;
    }

    public void setDisplayOrientation(int degree) {
        this.displayOrientation = degree;
    }

    public void setVolume(float left, float right) {
        this.leftVolume = left;
        this.rightVolume = right;
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        playing = false;
        position = 0;
        handler.removeCallbacks(prepared);
        if (uri != null) {
            handler.post(prepared);
        }
    }

    @Override
    public void start() {
        if (videoUri != null) {
            playing = true;
        }
    }

    @Override
    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        handler.removeCallbacks(prepared);
        playing = false;
        position = 0;
        videoUri = null;
    }

    @Override
    public void seekTo(long pos) {
        position = pos;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        // The position stays where seekTo or a new source left it, whereas the library's position
        // advances while playing.
        return position;
    }
}
