/*
 * Wraps one-time setup of the ad SDK behind two flags and gives out the SDK's ad manager once
 * setup has finished. initAdSdk marks the start at once, then defers the real work through
 * LazyInitializer, so the SDK becomes usable only some time after the call returns. getAdManager
 * throws until that deferred block has set initialized, so callers should check isInitialized
 * first. The config attaches an HTTP stack built from the supplied client provider and a
 * controller that refuses location access.
 */
package com.evneren.flash.config

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.evneren.flash.R
import com.evneren.flash.utils.DebugLog

/**
 * 穿山甲 Sdk 管理类
 */
object AdSdkManager {

    /**
     * Set on the first initAdSdk call, so later calls return even before the deferred setup has
     * run.
     */
    private var initStarted: Boolean = false
    /**
     * Becomes true only after TTAdSdk.init returns inside the deferred block.
     */
    private var initialized: Boolean = false

    /**
     * 是否初始化过 Sdk
     */
    fun isInitialized() = initialized

    /**
     * 获取广告 api
     */
    fun getAdManager(): TTAdManager {
        // Calling straight after initAdSdk still throws here, because the deferred block may not
        // have run yet.
        if (!initialized) {
            throw RuntimeException("TTAdSdk is not init, please check.")
        }
        return TTAdSdk.getAdManager()
    }

    /**
     * 初始化sdk
     */
    fun initAdSdk(context: Context, okHttpClientProvider: HttpClientProvider) {
        if (initStarted) {
            return
        }
        initStarted = true
        // Setup is nested in runDelayed and then runLazily, so it runs after both deferral stages
        // and not on the caller's stack.
        LazyInitializer.runDelayed {
            LazyInitializer.runLazily {
                DebugLog.log("TTAdManagerHolder.init")
                // The flag is checked again inside the deferred block, so this path initializes
                // the SDK at most once.
                if (!initialized) {
                    // 反射调用设备注册组件的内部方法, 失败则忽略
                    try {
                        val clazz = Class.forName("com.bytedance.embed_device_register.c")
                        val method = clazz.getDeclaredMethod("a", Int::class.java)
                        method.invoke(null, 10)
                    } catch (e: Exception) {
                        // do nothing
                    }

                    val config = TTAdConfig.Builder()
                            .appId("YOUR_TT_AD_APP_ID")
                            .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                            .appName(context.getString(R.string.app_name))
                            .titleBarTheme(-1) //落地页主题
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                            .debug(false)
                            .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                            .supportMultiProcess(false) //是否支持多进程
                            .needClearTaskReset()
                            .httpStack(HttpStackAdapter(okHttpClientProvider))
                            .customController(PrivacyController())
                            .build()

                    TTAdSdk.init(context, config)
                    // Set only after init returns; if init throws, the flag stays false, and since
                    // initStarted is already true no later call retries.
                    initialized = true
                }
            }
        }
    }

    /**
     * Passed to the config so the SDK is told it may not use location.
     */
    private class PrivacyController : TTCustomController() {
        /**
         * 是否允许sdk主动使用地理位置信息
         *
         * @return true可以获取，false禁止获取。默认为true
         */
        override fun isCanUseLocation(): Boolean {
            return false
        }

    }
}
