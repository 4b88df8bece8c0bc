// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): SDK settings: app id and log sink.
package com.tencent.imsdk;

public class TIMSdkConfig {
    private final int sdkAppId;
    TIMLogListener logListener;
    boolean logPrint = true;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public TIMSdkConfig setLogListener(TIMLogListener listener) {
        logListener = listener;
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean logPrint) {
        this.logPrint = logPrint;
        return this;
    }
}
