// Stand-in for WeChat Open SDK (com.tencent.mm.opensdk:wechat-sdk-android-without-mta): a text to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
