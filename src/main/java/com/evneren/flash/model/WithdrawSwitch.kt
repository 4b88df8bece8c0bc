/*
 * Holds withdrawal settings parsed by Gson and converts the copper balance into a money value.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class WithdrawSwitch(
    @SerializedName("jump_url")
    var jumpUrl: String? = "",
    @SerializedName("copper")
    var copper: Float = 0f,
    @SerializedName("withdraw_rmb_min")
    var withdrawMinRmb: String? = "",
    @SerializedName(value = "copper_rmb_rate", alternate = ["gold_rmb_rate"])
    var rmbRate: Float = 0f,
    @SerializedName("status")
    var status: Int? = 0
) {

    var titleRes: Int = 0

    fun getRmbValue(): Float {
        // Divides copper by rmbRate, which Gson fills from copper_rmb_rate or gold_rmb_rate, and
        // returns 0 when the rate is not positive; e.g. copper 500 at rate 100 gives 5.0.
        return if (rmbRate > 0f) copper / rmbRate else 0f
    }
}
