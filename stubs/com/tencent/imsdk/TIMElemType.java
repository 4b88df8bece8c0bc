// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): kinds of message element.
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid, Text, Custom, GroupTips
}
