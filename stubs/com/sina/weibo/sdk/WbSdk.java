// Stand-in for Sina Weibo SDK 4.x (com.sina.weibo.sdk:core:4.x, Sina repository): Weibo is never installed here.
package com.sina.weibo.sdk;

import android.content.Context;

public class WbSdk {
    public static boolean isWbInstall(Context context) {
        return false;
    }
}
