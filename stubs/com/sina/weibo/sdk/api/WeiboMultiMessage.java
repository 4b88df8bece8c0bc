// Stand-in for Sina Weibo SDK 4.x (com.sina.weibo.sdk:core:4.x, Sina repository): the message given to WbShareHandler.shareMessage; a plain holder.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
