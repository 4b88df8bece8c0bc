// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): kinds of group membership notice.
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    Join, Quit, Kick
}
