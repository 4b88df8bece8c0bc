// Stand-in for Sina Weibo SDK 4.x (com.sina.weibo.sdk:core:4.x, Sina repository): the image part of a Weibo message (a local file path); a plain holder.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
