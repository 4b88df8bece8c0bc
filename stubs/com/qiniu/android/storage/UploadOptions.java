// Stand-in for Qiniu upload SDK (com.qiniu:qiniu-android-sdk): per-upload options: extra form fields, progress and cancellation.
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final Map<String, String> params;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, UpProgressHandler progressHandler,
                         UpCancellationSignal cancellationSignal) {
        this.params = params;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
