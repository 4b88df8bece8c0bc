/*
 * Records a recharge pop-up click that carries only the live id each time the recharge button is
 * clicked, and leaves the call's other arguments at their defaults.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class RechargeButtonClick(
    private val activity: LiveGuestActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val channel = "recharge"
        val page = null
        val category = null
        val selection = null
        val clz = null

        BiUtil.trackPopClick(
            "popclick_067",
            view,
            channel,
            value = arrayOf(activity.viewModel.liveId))
    }
}
