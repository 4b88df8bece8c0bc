// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): the SDK's log lines.
package com.tencent.imsdk;

public interface TIMLogListener {
    void log(int level, String tag, String msg);
}
