// Stand-in for Tencent LiteAV SDK (LiteAVSDK_Smart/Professional 6.x-7.x, vendor AAR with native engine): push settings, a plain holder.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    private Bitmap pauseImg;
    private int pauseFlag;
    private boolean frontCamera = true;
    private boolean pureAudioPush;

    public void setPauseImg(Bitmap bitmap) {
        this.pauseImg = bitmap;
    }

    public void setPauseFlag(int flag) {
        this.pauseFlag = flag;
    }

    public void setFrontCamera(boolean front) {
        this.frontCamera = front;
    }

    public void enablePureAudioPush(boolean enable) {
        this.pureAudioPush = enable;
    }
}
