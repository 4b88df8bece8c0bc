/*
 * Calls the view model's follow action when invoked as a no-argument callback.
 */
package com.evneren.flash.ui.live.guest

internal class FollowAnchorAction(
    private val activity: LiveGuestActivity
) : () -> Unit {

    override fun invoke() {
        activity.viewModel.follow()
    }
}
