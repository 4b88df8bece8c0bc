// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): one decoded video frame, held as a Bitmap.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;

public class PLVideoFrame {
    private final Bitmap bitmap;
    private final long timestampMs;

    public PLVideoFrame(Bitmap bitmap, long timestampMs) {
        this.bitmap = bitmap;
        this.timestampMs = timestampMs;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    public Bitmap toBitmap() {
        return bitmap;
    }
}
