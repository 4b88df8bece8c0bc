// Stand-in for QQ Connect (open_sdk_r*_lite.jar, Tencent; no Maven artifact): asks for the user's union id; there is no QQ service here, so the listener gets onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UnionInfo {
    public UnionInfo(Context context, QQToken token) {
    }

    public void getUnionId(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ service unavailable", null));
        }
    }
}
