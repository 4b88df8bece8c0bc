// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): a recorder without camera or
// encoder. prepare() keeps the settings and reports onReady; no section can be recorded (beginSection is false),
// concatSections reports failure and captureFrame answers null. Drafts keep the settings.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class PLShortVideoRecorder {
    /** Error code reported where the native engine would have worked. */
    static final int ERROR_NO_ENGINE = -100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PLRecordStateListener recordStateListener;
    private PLFocusListener focusListener;
    private GLSurfaceView preview;
    private PLCameraSetting cameraSetting;
    private PLMicrophoneSetting microphoneSetting;
    private PLVideoEncodeSetting videoEncodeSetting;
    private PLAudioEncodeSetting audioEncodeSetting;
    private PLFaceBeautySetting faceBeautySetting;
    private PLRecordSetting recordSetting;
    private boolean flashEnabled;

    public void setRecordStateListener(PLRecordStateListener listener) {
        this.recordStateListener = listener;
    }

    public void setFocusListener(PLFocusListener listener) {
        this.focusListener = listener;
    }

    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        PLFaceBeautySetting faceBeautySetting, PLRecordSetting recordSetting) {
        this.preview = preview;
        this.cameraSetting = cameraSetting;
        this.microphoneSetting = microphoneSetting;
        this.videoEncodeSetting = videoEncodeSetting;
        this.audioEncodeSetting = audioEncodeSetting;
        this.faceBeautySetting = faceBeautySetting;
        this.recordSetting = recordSetting;
        handler.post(() -> {
            PLRecordStateListener listener = recordStateListener;
            if (listener != null) {
                listener.onReady();
            }
        });
    }

    /**
     * Empty here, while the SDK opens the camera and microphone on resume and releases them on
     * pause.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy(boolean clearSections) {
        handler.removeCallbacksAndMessages(null);
        preview = null;
    }

    /** Nothing can be recorded here. */
    public boolean beginSection() {
        // The SDK starts recording a section here, but this stub refuses every time, so endSection
        // and deleteLastSection never have a section to act on either.
        return false;
    }

    public boolean endSection() {
        return false;
    }

    public boolean deleteLastSection() {
        return false;
    }

    /**
     * Always posts onSaveVideoFailed with ERROR_NO_ENGINE, where the SDK joins the recorded
     * sections into one file.
     */
    public void concatSections(final PLVideoSaveListener listener) {
        handler.post(() -> listener.onSaveVideoFailed(ERROR_NO_ENGINE));
    }

    public void cancelConcat() {
    }

    public void captureFrame(final PLCaptureFrameListener listener) {
        // Posts a null frame, where the SDK hands over the current preview frame.
        handler.post(() -> listener.onFrameCaptured(null));
    }

    /** Reports a failed manual focus at once. */
    public boolean manualFocus(int indicatorWidth, int indicatorHeight, int x, int y) {
        final PLFocusListener listener = focusListener;
        if (listener != null) {
            handler.post(() -> listener.onManualFocusStart(false));
        }
        return false;
    }

    public boolean setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
        return true;
    }

    /** Flips the camera id in the camera setting. */
    public boolean switchCamera() {
        if (cameraSetting != null) {
            cameraSetting.setCameraId(cameraSetting.getCameraId() == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
                    ? PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT : PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        }
        return true;
    }

    public boolean saveToDraftBox(String tag) {
        if (recordSetting == null) {
            return false;
        }
        PLDraftBox.getInstance(null).save(tag, new PLDraft(cameraSetting, microphoneSetting, videoEncodeSetting,
                audioEncodeSetting, recordSetting, faceBeautySetting));
        return true;
    }
}
