/*
 * Holds at most one incoming deep-link Uri and one push payload, which handleIntent takes from an
 * Intent and dispatchPending later consumes. handleIntent records a data Uri and returns at once;
 * otherwise it stores the push payload and logs an analytics click for it. dispatchPending gives
 * the push payload priority and hands it to PushLib. Otherwise it rewrites the pending Uri's
 * scheme and starts a matching activity inside this app. Both pending values live in this shared
 * object, so handleIntent must run before dispatchPending. The suspension flag is only stored and
 * exposed here, and dispatchPending does not read it.
 */
package com.evneren.flash.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.almenex.common.utils.Logger
import com.evneren.flash.push.PushMessageHandler
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.push.PushLib

/**
 * Intent携带的Uri或推送数据先缓存在这里，调用dispatchPending时再分发
 */
object UriDispatcher {
    /**
     * Set only by a data-bearing Intent and cleared by dispatchPending once it reaches the Uri
     * branch.
     */
    private var pendingUri: Uri? = null
    /**
     * Replaced on every handleIntent call that has no data Uri, so an Intent without push data
     * resets it to null.
     */
    private var pendingPushData: String? = null

    /**
     * Toggled by suspendDispatch and resumeDispatch and read through isDispatchSuspended; callers
     * decide what it gates.
     */
    private var dispatchSuspended = false
    fun isDispatchSuspended(): Boolean = dispatchSuspended

    fun handleIntent(intent: Intent) {
        // A data Uri wins: the method returns early, leaving pendingPushData untouched and
        // skipping push tracking.
        intent.data?.let { uri ->
            Logger.info("UriDispatchUril", "handleUri:$uri")
            pendingUri = uri
            return
        }
        // Stored before any check, so the payload stays pending even when the job id lookup below
        // returns early.
        val pushData = PushLib.getPushData(intent)
        pendingPushData = pushData
        pushData?.let {
            // With no job id, neither the notification click nor an analytics event is posted.
            val taskId = PushLib.getPushJobId(intent) ?: return
            val isOnline = PushLib.isOnline(intent)
            PushLib.postNotifyClick(intent)
            val pageId = PushMessageHandler.parsePageId(pushData)
            val applyId = taskId
            // The online flag picks the event name, click_073 when true and click_124 otherwise;
            // both send the task id as elementId.
            if (isOnline) {
                BiUtil.trackClick(
                    eventName = "click_073",
                    pageObj = BiUtil.currentPage ?: BiUtil.nonePageData,
                    destinationPage = pageId,
                    elementId = applyId
                )
            } else {
                BiUtil.trackClick(
                    eventName = "click_124",
                    pageObj = BiUtil.currentPage ?: BiUtil.nonePageData,
                    destinationPage = pageId,
                    elementId = applyId
                )
            }
            Logger.info(
                "UriDispatchUril",
                "handleIntent:isOnline=$isOnline;taskId=$taskId;pushData=$pushData"
            )
        }
    }

    /**
     * @return true if dispatched, else false
     */
    fun dispatchPending(context: Context): Boolean {
        // Taken and cleared first, so a payload is dispatched at most once, even when PushLib
        // reports failure.
        val pendingPushData = pendingPushData
        this.pendingPushData = null
        if (pendingPushData != null) {
            // Returns PushLib's result directly; any pending Uri stays stored for a later call.
            return PushLib.dispatchMessage(context, pendingPushData)
        }
        var pendingUri = pendingUri ?: return false
        Logger.info("UriDispatchUril", "dispatch: $pendingUri")
        // 换成inter scheme，只在本应用内解析跳转
        pendingUri = pendingUri.buildUpon().scheme("inter").build()
        // Cleared before resolution, so a Uri that matches no activity or fails to start is
        // dropped, not retried.
        this.pendingUri = null
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = pendingUri
            // Restricts resolution to this app's own package.
            setPackage(context.packageName)
        }
        val activityInfo = context.packageManager.resolveActivity(intent, 0)
        if (activityInfo == null || activityInfo.activityInfo == null) {
            return false
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        Logger.info("UriDispatchUril", "dispatch: + ${activityInfo.activityInfo}")
        try {
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            Logger.errorWithThrowable("UriDispatchUril", "dispatch: startActivity failed", e)
        }
        return false
    }

    fun suspendDispatch() {
        dispatchSuspended = true
    }

    fun resumeDispatch() {
        dispatchSuspended = false
    }
}
