// Stand-in for Pangle ads (ByteDance com.bytedance.sdk.openadsdk, Pangle CN 3.x): the privacy switches the app overrides; nothing reads them, no data is collected.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUseLocation() {
        return true;
    }
}
