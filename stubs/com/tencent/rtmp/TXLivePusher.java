// Stand-in for Tencent LiteAV SDK (LiteAVSDK_Smart/Professional 6.x-7.x, vendor AAR with native engine): RTMP pusher without capture or network: it keeps its
// state and reports camera-open (1003) on preview and connect (1001) / push-begin (1002) on startPusher to its listener.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Keeps push, pause, preview, camera, torch and music state in fields, and posts each event to the
 * main-thread handler, which reads the listener only when the event runs. Unlike the SDK, nothing
 * is captured, encoded or sent, so startPusher accepts any non-empty URL and no error or
 * disconnect event ever follows.
 */
public class TXLivePusher {
    static final int PUSH_EVT_CONNECT_SUCC = 1001;
    static final int PUSH_EVT_PUSH_BEGIN = 1002;
    static final int PUSH_EVT_OPEN_CAMERA_SUCC = 1003;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    public interface OnBGMNotify {
        void onBGMStart();

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int err);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener pushListener;
    private OnBGMNotify bgmNotify;
    private TXCloudVideoView previewView;
    private boolean pushing;
    private boolean paused;
    private boolean frontCamera = true;
    private boolean flashLight;
    private String bgmPath;
    private boolean bgmPaused;

    public TXLivePusher(Context context) {
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.pushListener = listener;
    }

    private void post(final int event) {
        handler.post(() -> {
            ITXLivePushListener listener = pushListener;
            if (listener != null) {
                listener.onPushEvent(event, new android.os.Bundle());
            }
        });
    }

    /** 0 on start, -1 for an empty URL. */
    public int startPusher(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        pushing = true;
        post(PUSH_EVT_CONNECT_SUCC);
        post(PUSH_EVT_PUSH_BEGIN);
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
    }

    /** Keeps the push open while the app is in the background (the SDK sends the pause image). */
    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        if (view != null) {
            post(PUSH_EVT_OPEN_CAMERA_SUCC);
        }
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    public boolean switchCamera() {
        frontCamera = !frontCamera;
        post(PUSH_EVT_OPEN_CAMERA_SUCC);
        return true;
    }

    public boolean turnOnFlashLight(boolean enable) {
        flashLight = enable;
        return true;
    }

    /** Answers with no picture: nothing is captured here. */
    public void snapshot(final ITXSnapshotListener listener) {
        handler.post(() -> listener.onSnapshot(null));
    }

    public void setBGMNofify(OnBGMNotify notify) {
        this.bgmNotify = notify;
    }

    /** Records the track and reports its start; no audio is mixed or played. */
    public boolean playBGM(String path) {
        bgmPath = path;
        bgmPaused = false;
        handler.post(() -> {
            OnBGMNotify notify = bgmNotify;
            if (notify != null) {
                notify.onBGMStart();
            }
        });
        return true;
    }

    public boolean stopBGM() {
        bgmPath = null;
        return true;
    }

    public boolean pauseBGM() {
        bgmPaused = true;
        return true;
    }

    public boolean resumeBGM() {
        bgmPaused = false;
        return true;
    }

    /**
     * Volumes, pitch, beauty, filter, ratio and voice changes are accepted and ignored, whereas
     * the SDK applies them to the captured audio and video.
     */
    public boolean setBGMVolume(float volume) {
        return true;
    }

    public void setBGMPitch(float pitch) {
    }

    public boolean setMicVolume(float volume) {
        return true;
    }

    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        return true;
    }

    public void setFilter(Bitmap bitmap) {
    }

    public void setSpecialRatio(float ratio) {
    }

    public void setVoiceChangerType(int type) {
    }
}
