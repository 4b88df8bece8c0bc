// Stand-in for QQ Connect (open_sdk_r*_lite.jar, Tencent; no Maven artifact): the result listener of sign-in, share and user-info calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
