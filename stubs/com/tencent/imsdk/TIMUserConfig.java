// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): per-login listeners; only the connection listener is ever called (onConnected after login).
package com.tencent.imsdk;

public class TIMUserConfig {
    TIMConnListener connectionListener;
    TIMUserStatusListener userStatusListener;
    TIMGroupEventListener groupEventListener;

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
        return this;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        groupEventListener = listener;
        return this;
    }
}
