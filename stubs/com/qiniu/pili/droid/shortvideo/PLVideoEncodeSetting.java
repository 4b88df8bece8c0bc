// Stand-in for Qiniu PLShortVideo SDK (com.qiniu.pili.droid.shortvideo, vendor jar + native engine): video encoder settings, a plain holder; the encoding size follows the size level or the preferred size.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLVideoEncodeSetting {
    /**
     * Only three size levels exist in this stub, while the SDK enum lists several more.
     */
    public enum VIDEO_ENCODING_SIZE_LEVEL {
        VIDEO_ENCODING_SIZE_LEVEL_480P_1(480, 854),
        VIDEO_ENCODING_SIZE_LEVEL_720P_3(720, 1280),
        VIDEO_ENCODING_SIZE_LEVEL_1080P_1(1080, 1920);

        final int width;
        final int height;

        VIDEO_ENCODING_SIZE_LEVEL(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private VIDEO_ENCODING_SIZE_LEVEL encodingSizeLevel = VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_1;
    private int preferredWidth;
    private int preferredHeight;
    private int encodingBitrate = 1000 * 1024;
    private boolean hwCodecEnabled = true;

    public PLVideoEncodeSetting(Context context) {
    }

    public VIDEO_ENCODING_SIZE_LEVEL getEncodingSizeLevel() {
        return encodingSizeLevel;
    }

    public void setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
        this.encodingSizeLevel = level;
        preferredWidth = 0;
        preferredHeight = 0;
    }

    public void setPreferredEncodingSize(int width, int height) {
        this.preferredWidth = width;
        this.preferredHeight = height;
    }

    public int getEncodingBitrate() {
        return encodingBitrate;
    }

    public void setEncodingBitrate(int bitrate) {
        this.encodingBitrate = bitrate;
    }

    public boolean isHWCodecEnabled() {
        return hwCodecEnabled;
    }

    public void setHWCodecEnabled(boolean enabled) {
        this.hwCodecEnabled = enabled;
    }

    public int getVideoEncodingWidth() {
        return preferredWidth > 0 ? preferredWidth : encodingSizeLevel.width;
    }

    public int getVideoEncodingHeight() {
        return preferredHeight > 0 ? preferredHeight : encodingSizeLevel.height;
    }
}
