// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): joining and quitting a group always succeed locally.
package com.tencent.imsdk;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        succeed(callback);
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        succeed(callback);
    }

    private static void succeed(final TIMCallBack callback) {
        TIMManager.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
