// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): reads a media file's
// tracks, duration, size and frames with android.media.MediaMetadataRetriever.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

/** A file the retriever cannot open reports no tracks, 0 for numbers and null frames. */
public class PLMediaFile {
    private MediaMetadataRetriever retriever;

    public PLMediaFile(String path) {
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            release();
        }
    }

    private String metadata(int key) {
        return retriever == null ? null : retriever.extractMetadata(key);
    }

    private long number(int key) {
        String value = metadata(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean hasVideo() {
        return "yes".equals(metadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
    }

    public boolean hasAudio() {
        return "yes".equals(metadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    public long getDurationMs() {
        return number(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    public int getVideoWidth() {
        return (int) number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    /** The frame at index (keyFrame: the nearest sync frame instead); null when none can be decoded. */
    public PLVideoFrame getVideoFrameByIndex(int index, boolean keyFrame) {
        if (retriever == null) {
            return null;
        }
        Bitmap bitmap;
        long timeMs;
        long frameCount = Build.VERSION.SDK_INT >= 28 ? number(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT) : 0;
        long durationMs = getDurationMs();
        timeMs = frameCount > 0 ? durationMs * index / frameCount : 0;
        if (Build.VERSION.SDK_INT >= 28 && !keyFrame && frameCount > index) {
            bitmap = retriever.getFrameAtIndex(index);
        } else {
            bitmap = retriever.getFrameAtTime(timeMs * 1000,
                    keyFrame ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
        }
        return bitmap == null ? null : new PLVideoFrame(bitmap, timeMs);
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // release() declares IOException on newer platforms
            }
            retriever = null;
        }
    }
}
