/*
 * Sets up the push library. initPush initializes it with the local device id and turns off debug
 * and logging. Only when AppState.enabled is true does it also attach the message handler, the
 * reporter, uid binding and notification callbacks. initPush must run before reinit, which reads
 * the lateinit application that initPush stores. Shown notifications are tracked through BiUtil,
 * and clicked online pushes go either to UriDispatcher or to LauncherActivity.
 */
package com.evneren.flash.config

import android.app.Application
import android.content.Intent
import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.push.PushMessageHandler
import com.evneren.flash.ui.splash.LauncherActivity
import com.evneren.flash.utils.UriDispatcher
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.core.app.DeviceInfo
import com.evneren.lib.push.PushLib

/**
 * ================================================================================================
 * Function:  Push初始化配置
 * ================================================================================================
 */
object PushConfig {
    @JvmField
    var pushStatus: Int = 0

    /**
     * Base URL handed to PushRegistrar in initPush.
     */
    private var PUSH_SERVER_URL = "https://middle-message-push.example"

    lateinit var application: Application


    /** Registers with the push service again, from each screen, since it may have stopped after the start. */
    fun reinit() {
        PushLib.initialize(application, "sampleapp", DeviceInfo.getLocalDeviceId())
    }

    /**
     * 注册推送
     *
     * @param application            应用程序上下文
     */
    fun initPush(application: Application, okHttpClient: HttpClientProvider, currentUser: UserProfileRepository) {
        this.application = application
        PushLib.initialize(application, "sampleapp", DeviceInfo.getLocalDeviceId())
        PushLib.isDebug = false
        PushLib.enableLog = false
        // Returning here leaves the library initialized but with no receiver, reporter, uid
        // binding or callbacks.
        if (!AppState.enabled) {
            return
        }
        PushLib.addMessageReceiver(PushMessageHandler::handle)
        PushLib.pushReporter = PushRegistrar(okHttpClient, PUSH_SERVER_URL)

        // The subscription is deferred through LazyInitializer; a valid profile binds its userId,
        // and any other profile unbinds.
        LazyInitializer.runLazily {
            currentUser.observeChanges(11).subscribe { change ->
                if (change.userProfile.isValid) {
                    PushLib.bindUid(change.userProfile.userId)
                } else {
                    PushLib.unbindUid()
                }
            }
        }
        // A missing taskId is reported as an empty string, and a payload whose page id cannot be
        // parsed reports an empty page id instead of failing the callback.
        PushLib.onNotifyShow = { taskId, msgId, notify ->
            val currentPage = BiUtil.currentPage ?: BiUtil.nonePageData
            BiUtil.trackShowOrPopDisplay(
                "show_017",
                currentPage,
                notify.taskId ?: "",
                "\u5728\u7ebf\u63a8\u9001\u6d88\u606f",
                notify.title,
                value = *arrayOf(
                    notify.taskId ?: "",
                    try {
                        PushMessageHandler.parsePageId(notify.payload.toString())
                    } catch (e: Exception) {
                        ""
                    }
                )
            )
        }
        PushLib.onOnlinePushClick = { context, source ->
            if (UriDispatcher.isDispatchSuspended()) {
                UriDispatcher.handleIntent(source)
                try {
                    UriDispatcher.dispatchPending(context)
                } catch (e: Throwable) {
                    Logger.errorWithThrowable("PushDispatchActivity", "handleIntent", e)
                }
            } else {
                context.startActivity(Intent(context, LauncherActivity::class.java).apply { putExtras(source) })
            }
        }
    }
}
