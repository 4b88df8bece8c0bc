/*
 * Click handler that records a pop-click analytics event with the current live id and type, then
 * closes the given user info dialog.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.ui.user.UserInfoDialog
import com.evneren.flash.utils.analytics.BiUtil

internal class DismissClickAction(
    private val userInfoDialog: UserInfoDialog,
    private val activity: LiveGuestActivity,
    private val label: String) : (View) -> Unit {
    override fun invoke(it: View) {
        BiUtil.trackPopClick("popclick_019", it, label, activity,
            value = arrayOf(activity.viewModel.liveId, activity.viewModel.liveType))
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the activity
        // has saved its state.
        userInfoDialog.dismissAllowingStateLoss()
    }
}
