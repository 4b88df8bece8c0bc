/*
 * Handles an entry chosen in the share panel. It returns true for the report entry and false for
 * any share platform.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil

class ShareMenuAction (private val activity: LiveGuestActivity):Function2<View, String, Boolean>{
    override fun invoke(v: View, type: String): Boolean {
        var shareType = ""
        // Report needs a login: logged-out users go to the delayed login flow, and logged-in users
        // get a tracked report screen for the live id, which is empty when there is no live info.
        if (type == "report") {
            if (!activity.viewModel.isLoggedIn()) {
                AppRouter.postLoginDelayed(activity)
            } else {
                val liveId = activity.viewModel.liveInfo?.liveId ?: ""
                BiRules.trackEvent("click,live_room_audience,report,500", activity.viewModel.liveType)
                AppRouter.openReport(activity, liveId, 15, activity.viewModel.liveType)
            }
            return true
        } else {
            // An unknown platform key maps to an empty share type, which is still tracked, while
            // the share itself is sent with the raw type.
            shareType = BiTracker.platformMap[type] ?: ""
            BiRules.trackEvent("click,live_room_audience_sharepop,share_channel,500", shareType)
            BiUtil.trackPopClick(
                "popclick_024",
                v,
                "share_dialog",
                value = arrayOf<Any>(
                    activity.viewModel.liveId,
                    shareType,
                    activity.viewModel.liveType
                )
            )
            activity.viewModel.liveRepo.shareLive(type, activity.viewModel.liveId)
            return false
        }
    }
}
