/*
 * Records a recharge pop-up click for a charge item, sending the live id, the item's price and the
 * live type in that order; the view may be null.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.model.ChargeItem
import com.evneren.flash.utils.analytics.BiUtil

internal class RechargeItemClick(
    private val activity: LiveGuestActivity
) : (View?, ChargeItem) -> Unit {

    override fun invoke(view: View?, item: ChargeItem) {
        val channel = "recharge"
        val page = null
        val category = null
        val selection = null
        val clz = null

        BiUtil.trackPopClick(
            "popclick_023",
            view,
            channel,
            value = arrayOf(activity.viewModel.liveId, item.price, activity.viewModel.liveType))
    }
}
