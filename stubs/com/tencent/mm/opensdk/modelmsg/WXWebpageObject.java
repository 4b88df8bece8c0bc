// Stand-in for WeChat Open SDK (com.tencent.mm.opensdk:wechat-sdk-android-without-mta): a web page link to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
