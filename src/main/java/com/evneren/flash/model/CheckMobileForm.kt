/*
 * Request body that sends one mobile string under the key mobile.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class CheckMobileForm(
    @SerializedName("mobile")
    val mobile: String
)
