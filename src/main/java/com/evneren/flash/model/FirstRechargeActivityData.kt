/*
 * Gson model holding one integer flag read from the JSON key is_allow.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class FirstRechargeActivityData(
    @SerializedName("is_allow")
    val isAllow: Int
)
