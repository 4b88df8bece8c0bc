// Stand-in for Tencent IM SDK, legacy TIM API (com.tencent.imsdk:imsdk 4.x, native libImSDK.so): init and login succeed locally (results on the main thread). Offline unless the system property tim.server names an IM server stand-in (TIMServerLink): then what others and the server send arrives through the message listeners. A message you send is not handed back to your own listeners (the real SDK does not do that either; the app shows its own group messages itself).
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private volatile boolean inited;
    private volatile String loginUser;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        sdkConfig = config;
        inited = true;
        log(4, "init sdkAppId=" + config.getSdkAppId());
        return true;
    }

    public boolean isInited() {
        return inited;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    /** Any user and signature is accepted; the connection listener then hears onConnected. */
    public void login(final String identifier, String userSig, final TIMCallBack callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loginUser = identifier;
                log(4, "login " + identifier);
                TIMServerLink.startPolling(identifier);
                callback.onSuccess();
                TIMUserConfig config = userConfig;
                if (config != null && config.connectionListener != null) {
                    config.connectionListener.onConnected();
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                loginUser = null;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** Hands messages from the IM server to the listeners, on the main thread. */
    void deliver(final List<TIMMessage> msgs) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener listener : messageListeners) {
                    listener.onNewMessages(msgs);
                }
            }
        });
    }

    void log(int level, String msg) {
        TIMSdkConfig config = sdkConfig;
        if (config != null && config.logListener != null) {
            config.logListener.log(level, "TIMManager", msg);
        }
    }
}
