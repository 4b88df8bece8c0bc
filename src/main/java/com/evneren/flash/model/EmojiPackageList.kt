/*
 * Gson wrapper pairing the package array with the time read from server_time.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class EmojiPackageList(
        @SerializedName("list")
        val list: List<EmojiPackage>,
        @SerializedName("server_time")
        val time: Long
)
