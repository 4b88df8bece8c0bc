// Stand-in for Sina Weibo SDK 4.x (com.sina.weibo.sdk:core:4.x, Sina repository): the share listener; never called here.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
