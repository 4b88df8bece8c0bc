// Stand-in for Tencent X5 / TBS WebView (com.tencent.tbs:tbssdk): no X5 kernel is fetched or loaded; the WebView stand-in always uses the system kernel.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onViewInitFinished(false);
        }
    }

    public interface PreInitCallback {
        /** isX5Core is false here: the system kernel is used. */
        void onViewInitFinished(boolean isX5Core);
    }
}
