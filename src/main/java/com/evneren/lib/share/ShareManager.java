/*
 * Static registry of share platforms. register stores a factory under its platform name;
 * getPlatform builds the platform from that factory on the first request and caches it. share,
 * login and logout look up a platform by name and hand the work to it, and an unknown name is
 * reported to the listener as a failure with code 0. init stores the app key and passes the
 * context to ShareUtils.
 */
package com.evneren.lib.share;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享管理器
 */

public class ShareManager {

    private static String appKey;
    private static final Map<String, SharePlatform.PlatformFactory> factories = new HashMap<>();
    private static final Map<String, SharePlatform> platforms = new HashMap<>();

    private ShareManager() {
    }

    /**
     * 初始化分享组件
     *
     * @param context app全局Context
     * @param appKey  应用的key
     */
    public static void init(Context context, String appKey) {
        ShareManager.appKey = appKey;
        ShareUtils.setContext(context);
    }

    /**
     * 注册分享平台实现工厂
     *
     * @param factory 分享平台实现工厂
     */
    public static void register(SharePlatform.PlatformFactory factory) {
        // A later factory with the same name replaces the earlier one, but a platform that is
        // already cached is not rebuilt.
        factories.put(factory.getPlatformName(), factory);
    }

    /**
     * 获取分享平台实现对象
     *
     * @param name 分享平台标识
     * @return 该标识下的分享平台
     */
    public static SharePlatform getPlatform(String name) {
        // The first read takes no lock; the second read inside the class lock stops two threads
        // from each building a platform for the same name.
        SharePlatform result = platforms.get(name);
        if (result == null) {
            synchronized (ShareManager.class) {
                result = platforms.get(name);
                if (result == null) {
                    SharePlatform.PlatformFactory factory = factories.get(name);
                    if (factory != null) {
                        result = factory.createPlatform();
                        // The platform is cached under the name it reports, not the name that was
                        // requested. If the two differ, every lookup by the requested name calls
                        // the factory again.
                        platforms.put(result.getPlatformName(), result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 分享
     *
     * @param request  分享请求对象
     * @param listener 分享回调
     */
    public static void share(SharePlatform.ShareRequest request, final SharePlatform.ShareListener listener) {
        SharePlatform platform = getPlatform(request.getName());
        if (platform == null) {
            // An unknown name is reported right away on the caller's thread, with error code 0.
            listener.onShareActionFail(request.getName(), 0, new ShareException(0, 0));
        } else {
            platform.share(request, listener);
        }
    }

    /**
     * 登录授权
     *
     * @param name               分享平台标识
     * @param authorizeListener 授权回调
     */
    public static void login(String name, SharePlatform.ShareListener authorizeListener) {
        SharePlatform platform = getPlatform(name);
        if (platform == null) {
            authorizeListener.onShareActionFail(name, 0, new ShareException(0, 0));
        } else {
            platform.login(authorizeListener);
        }

    }

    /**
     * 退出授权
     *
     * @param name 分享平台标识
     */
    public static void logout(String name) {
        SharePlatform platform = getPlatform(name);
        if (platform != null) {
            platform.logout();
        }
    }

    public static String getAppKey() {
        return appKey;
    }
}
