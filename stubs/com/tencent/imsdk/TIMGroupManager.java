// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): joining and quitting a group. Offline they always succeed locally; with an IM server (TIMServerLink) they are told to it and need a logged-in user.
package com.tencent.imsdk;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        tell("join", groupId, callback);
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        tell("quit", groupId, callback);
    }

    private static void tell(String action, String groupId, final TIMCallBack callback) {
        final String user = TIMManager.getInstance().getLoginUser();
        if (TIMServerLink.base() == null) {
            TIMManager.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        } else if (user == null) {
            TIMManager.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(6014, "not logged in");
                }
            });
        } else {
            TIMServerLink.callAsync(action, TIMServerLink.params("user", user, "group", groupId), new TIMServerLink.Result() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(int code, String msg) {
                    callback.onError(code, msg);
                }
            });
        }
    }
}
