// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): an image-to-video composer
// without encoder: composeImages accepts the job and reports failure to the listener; a cancel before that is
// reported as cancelled.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class PLShortVideoComposer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PLVideoSaveListener pendingListener;
    private final Runnable fail = () -> {
        PLVideoSaveListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onSaveVideoFailed(PLShortVideoRecorder.ERROR_NO_ENGINE);
        }
    };

    public PLShortVideoComposer(Context context) {
    }

    public boolean composeImages(List<PLComposeItem> items, String audioFilePath, boolean audioLooping,
                                 String destFilePath, PLVideoEncodeSetting setting, PLVideoSaveListener listener) {
        if (pendingListener != null || items == null || items.isEmpty()) {
            return false;
        }
        pendingListener = listener;
        handler.post(fail);
        return true;
    }

    public void cancelComposeImages() {
        PLVideoSaveListener listener = pendingListener;
        if (listener == null) {
            return;
        }
        pendingListener = null;
        handler.removeCallbacks(fail);
        listener.onSaveVideoCanceled();
    }
}
