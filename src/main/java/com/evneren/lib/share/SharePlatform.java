/*
 * Base class for a share platform. Subclasses supply their name and implement share, login and
 * logout, while the base keeps a string map of authorization values that login flows fill and that
 * callers read back. Nested types define the share request, the listener for success, failure and
 * cancel, the factory ShareManager uses to build platforms, and the loading-screen settings
 * ShareActivity applies.
 */
package com.evneren.lib.share;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享平台基类
 */
public abstract class SharePlatform {
    /**
     * putParam replaces any value stored under the same key, and getParam returns null for a key
     * that is absent.
     */
    private final Map<String, String> params = new HashMap<>();

    /**
     * 根据key获取授权信息
     *
     * @param key 授权信息key
     * @return 信息对应值
     */
    public final String getParam(String key) {
        return params.get(key);
    }

    /**
     * 添加授权信息
     *
     * @param key   授权信息key
     * @param value 授权信息值
     */
    public final void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * 添加多个授权信息
     *
     * @param otherParams 要添加的授权信息
     */
    public final void putAllParams(Map<String, String> otherParams) {
        params.putAll(otherParams);
    }

    /**
     * 清除授权信息
     */
    public final void clearParams() {
        params.clear();
    }

    /**
     * 获取平台标识
     *
     * @return 平台标识
     */
    public abstract String getPlatformName();


    /**
     * 分享
     *
     * @param request  分享请求
     * @param listener 分享回调
     */
    public abstract void share(ShareRequest request, final ShareListener listener);

    /**
     * 登录
     *
     * @param listener 授权回调
     */
    public abstract void login(final ShareListener listener);

    /**
     * 登出
     */
    public abstract void logout();

    /**
     * 平台ui配置
     */
    public UiConfig uiConfig;

    /**
     * 分享请求
     */
    public static abstract class ShareRequest {
        public String name;
        public int type;

        public ShareRequest(String name) {
            this.name = name;
            // Every request starts with type 0.
            type = 0;
        }

        public abstract String getName();

    }

    /**
     * 分享回调接口
     */
    public interface ShareListener {
        void onShareActionSuccess(String platformName, HashMap<String, String> result);

        void onShareActionFail(String platformName, int errorCode, Throwable e);

        void onShareActionCancel(String platformName);
    }

    /**
     * 生成工厂接口
     */
    public interface PlatformFactory {
        String getPlatformName();

        SharePlatform createPlatform();
    }

    /**
     * Read by ShareActivity.applyUiConfig. When enabled is false no layout is set; a layoutRes of
     * 0 means the built-in layout, and a colour id of 0 keeps the default. layoutRes and textColor
     * are package-private, so only this package can set them.
     */
    public static final class UiConfig {
        int layoutRes = 0;
        public String loadingText;
        public boolean enabled = false;
        public int tintColor = 0;
        int textColor = 0;
    }
}
