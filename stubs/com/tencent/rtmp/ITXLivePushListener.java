// Stand-in for Tencent LiteAV SDK (LiteAVSDK_Smart/Professional 6.x-7.x, vendor AAR with native engine): pusher events (TXLiveConstants PUSH_EVT_*/PUSH_ERR_* codes).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
