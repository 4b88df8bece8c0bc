/*
 * Records a recharge pop-up click for the chosen payment channel, with a different event code for
 * each of the two known channel ids.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class PayChannelClick(
    private val activity: LiveGuestActivity
) : (View, String) -> Unit {
    override fun invoke(view: View, payId: String) {
        // The payId is checked against the two channel ids in turn, and any other id records
        // nothing.
        if (payId == LiveChargeViewModel.WECHAT.id) {
            val channel = "recharge"
            val page = null
            val category = null
            val selection = null
            val clz = null

            // Only the view, the channel and the live id are passed, and the remaining arguments
            // keep their defaults.
            BiUtil.trackPopClick(
                "popclick_069",
                view,
                channel,
                value = arrayOf(activity.viewModel.liveId))
        } else if (payId == LiveChargeViewModel.ALIPAY.id) {
            val channel = "recharge"
            val page = null
            val category = null
            val selection = null
            val clz = null

            BiUtil.trackPopClick(
                "popclick_068",
                view,
                channel,
                value = arrayOf(activity.viewModel.liveId))
        }
    }
}
