/*
 * Records a recharge pop-up click for a charge item under its own event code, passing a nullable
 * view and the live id, item price and live type as values.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.model.ChargeItem
import com.evneren.flash.utils.analytics.BiUtil

internal class RechargeItemTrackClick(
    private val activity: LiveGuestActivity
) : (View?, ChargeItem) -> Unit {

    override fun invoke(view: View?, item: ChargeItem) {
        val channel = "recharge"
        val page = null
        val category = null
        val selection = null
        val clz = null

        BiUtil.trackPopClick(
            "popclick_022",
            view,
            channel,
            value = arrayOf(activity.viewModel.liveId, item.price, activity.viewModel.liveType))
    }
}
