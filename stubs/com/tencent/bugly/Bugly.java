// Stand-in for Tencent Bugly (com.tencent.bugly:crashreport_upgrade): no server, no upload; user id, channel and user data are only kept in memory.
package com.tencent.bugly;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Bugly {
    static String userId;
    static String appChannel;
    static final Map<String, String> userData = new HashMap<>();

    public static void init(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(Context context, String userId) {
        Bugly.userId = userId;
    }

    public static void setAppChannel(Context context, String channel) {
        appChannel = channel;
    }

    public static void putUserData(Context context, String key, String value) {
        synchronized (userData) {
            userData.put(key, value);
        }
    }
}
