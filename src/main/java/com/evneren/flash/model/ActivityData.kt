/*
 * Gson maps recharge_activity to firstRechargeActivity, which stays null if the key is absent.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class ActivityData(
    @SerializedName("recharge_activity") var firstRechargeActivity: FirstRechargeActivityData?
)
