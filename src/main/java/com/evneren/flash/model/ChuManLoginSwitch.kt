/*
 * Gson-mapped pair of a jump URL and an integer status, both nullable.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class ChuManLoginSwitch(
    @SerializedName("jump_url")
    var jumpUrl: String? = "",
    @SerializedName("status")
    var status: Int? = 0
)
