/*
 * Forwards each selected index to the activity as the message list offset.
 */
package com.evneren.flash.ui.live.guest

internal class SelectedIndexHandler(
    private val activity: LiveGuestActivity) : (Int) -> Unit {
    override fun invoke(index: Int) {
        activity.setMessageListOffset(index)
    }
}
