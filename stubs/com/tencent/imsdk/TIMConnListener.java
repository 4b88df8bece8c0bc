// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): connection state; here only onConnected is called, after login.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
