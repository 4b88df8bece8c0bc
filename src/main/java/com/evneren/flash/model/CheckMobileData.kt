/*
 * Response carrying the is_registered flag as an Int; Gson leaves it 0 when absent.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class CheckMobileData(
    @SerializedName("is_registered") val registered: Int
)
