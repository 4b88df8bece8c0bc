// Stand-in for Qiniu upload SDK (com.qiniu:qiniu-android-sdk): asked before the upload is sent and when the answer comes.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
