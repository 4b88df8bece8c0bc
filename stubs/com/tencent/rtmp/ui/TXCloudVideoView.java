// Stand-in for Tencent LiteAV SDK (LiteAVSDK_Smart/Professional 6.x-7.x, vendor AAR with native engine): the video surface host, here a plain FrameLayout.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the view's render resources; there are none here. */
    public void onDestroy() {
    }
}
