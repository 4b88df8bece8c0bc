/*
 * Sends the guest's typed comment through the view model and then records an analytics event
 * tagged with the room's live type.
 */
package com.evneren.flash.ui.live.guest

import com.evneren.flash.utils.analytics.BiRules

internal class CommentSendHandler(
    private val activity: LiveGuestActivity) : (CharSequence, Any?) -> Unit {

    override fun invoke(text: CharSequence, extra: Any?) {
        val s = text.toString()
        activity.viewModel.sendMessage(s)
        BiRules.trackEvent("click,live_room_audience,comment_send,500", activity.viewModel.liveType)
    }
}
