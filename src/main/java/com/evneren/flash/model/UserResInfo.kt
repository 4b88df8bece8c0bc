/*
 * Three Float balances, copper, silver and gold, parsed from JSON keys of the same names.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class UserResInfo(
    @SerializedName("copper") val copper: Float,
    @SerializedName("silver") val silver: Float,
    @SerializedName("gold") val gold: Float
)
