/*
 * Callback that resets the view model's inputText to null each time it is invoked.
 */
package com.evneren.flash.ui.live.guest

internal class ShowFollowTipAction(
    private val activity: LiveGuestActivity,
    private val label: String) : () -> Unit {
    override fun invoke() {
        activity.viewModel.inputText.value = null
    }
}
