// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): an editor without decoder or
// encoder: it reads the source's duration, keeps the preview/playback state and the mix tracks, and save()
// reports failure to its PLVideoSaveListener. Its core (field editorCore) holds the mixers the app reads by reflection.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.shortvideo.core.ShortVideoEditorCore;

import java.util.List;

public class PLShortVideoEditor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PLVideoEditSetting setting;
    private final long durationMs;
    private final ShortVideoEditorCore editorCore;
    private PLVideoEncodeSetting videoEncodeSetting;
    private PLVideoPlayerListener playerListener;
    private PLVideoSaveListener saveListener;
    private boolean audioMixLooping;
    private boolean playbackLoop;
    private boolean originAudioMuted;
    private float originVolume = 1f;
    private float mixVolume = 1f;
    private boolean playing;
    private int position;

    public PLShortVideoEditor(GLSurfaceView preview, PLVideoEditSetting setting) {
        this.setting = setting;
        this.editorCore = new ShortVideoEditorCore(setting.getSourceFilepath());
        PLMediaFile source = new PLMediaFile(setting.getSourceFilepath());
        try {
            durationMs = source.getDurationMs();
        } finally {
            source.release();
        }
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setVideoEncodeSetting(PLVideoEncodeSetting setting) {
        this.videoEncodeSetting = setting;
    }

    public void setAudioMixLooping(boolean looping) {
        this.audioMixLooping = looping;
    }

    public void setPlaybackLoop(boolean loop) {
        this.playbackLoop = loop;
    }

    public void setVideoPlayerListener(PLVideoPlayerListener listener) {
        this.playerListener = listener;
    }

    public void setVideoSaveListener(PLVideoSaveListener listener) {
        this.saveListener = listener;
    }

    public void muteOriginAudio(boolean mute) {
        this.originAudioMuted = mute;
    }

    public void setAudioMixVolume(float originVolume, float mixVolume) {
        this.originVolume = originVolume;
        this.mixVolume = mixVolume;
    }

    public void addMixAudioFile(PLMixAudioFile file) {
        if (file != null) {
            mixAudioFiles().add(file);
        }
    }

    public void removeMixAudioFile(PLMixAudioFile file) {
        mixAudioFiles().remove(file);
    }

    private List<PLMixAudioFile> mixAudioFiles() {
        return editorCore.getMixAudioMixer().getMixAudioFiles();
    }

    /**
     * Only sets a flag here. The position never advances and onCompletion is never called, unlike
     * the SDK, which plays the video in the preview.
     */
    public void startPlayback() {
        playing = true;
    }

    public void pausePlayback() {
        playing = false;
    }

    public void resumePlayback() {
        playing = true;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }

    public void seekTo(int timeMs) {
        position = timeMs;
    }

    public int getCurrentPosition() {
        return position;
    }

    /**
     * This stub always posts onSaveVideoFailed with ERROR_NO_ENGINE on the main looper, whereas
     * the SDK writes the edited video and reports success.
     */
    public void save() {
        final PLVideoSaveListener listener = saveListener;
        if (listener != null) {
            handler.post(() -> listener.onSaveVideoFailed(PLShortVideoRecorder.ERROR_NO_ENGINE));
        }
    }

    public void cancelSave() {
    }
}
