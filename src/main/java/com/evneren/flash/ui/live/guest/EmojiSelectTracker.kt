/*
 * Records an analytics event with the room's live type each time an emoji is picked; the picked
 * item does not change the event.
 */
package com.evneren.flash.ui.live.guest

import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.widget.emoji.EmojiItem

internal class EmojiSelectTracker(
    private val activity: LiveGuestActivity
) : (EmojiItem) -> Unit {

    override fun invoke(emojiItem: EmojiItem) {
        BiRules.trackEvent("click,live_room_audience,emoji,500", activity.viewModel.liveType)
    }
}
