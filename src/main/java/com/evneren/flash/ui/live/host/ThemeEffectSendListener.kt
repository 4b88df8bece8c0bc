/*
 * Sends a chosen effect to the live's group. It wraps the effect with imManager.selfInfo in a
 * ThemeEffectMessage, sends it through imManager, and passes the same message to emitEffect. It
 * then logs a pop click with the current tab title.
 */
package com.evneren.flash.ui.live.host

import android.view.View
import com.evneren.flash.model.live.LiveEffect
import com.evneren.flash.model.live.ThemeEffectMessage
import com.evneren.flash.ui.live.host.view.ThemeEffectConfigView
import com.evneren.flash.utils.analytics.BiUtil

internal class ThemeEffectSendListener(
    private val themeView: ThemeEffectConfigView,
    private val activity: LiveHostActivity,
    private val popName: String
) : (View, LiveEffect) -> Unit {
    //效果区选择
    override fun invoke(view: View, effect: LiveEffect) {
        with(activity.viewModel) {
            // Without a groupId the message is neither sent nor emitted, but the click is still
            // logged.
            liveInfo?.groupId?.also {
                val message = ThemeEffectMessage(
                    imManager.selfInfo,
                    effect
                )
                imManager.sendMessage(it, message, null)
                emitEffect(message)
            }
        }

        // isHost true gives popclick_080; false gives popclick_092.
        val code = if (activity.viewModel.isHost) "popclick_080" else "popclick_092"
        BiUtil.trackPopClick(
            code,
            view,
            popName,
            activity,
            "0",
            themeView.currentTab?.title?.toString(),
            value = arrayOf(
                activity.viewModel.getLiveId(),
                effect.id
            )
        )
    }
}
