// Stand-in for Pangle ads (ByteDance com.bytedance.sdk.openadsdk, Pangle CN 3.x): hands out the ad loader, which never loads an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative.NoFill();
    }
}
