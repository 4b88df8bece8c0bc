/*
 * Wraps a hex colour string that has no leading '#' and parses it to an int the first time it is
 * read.
 */
package com.evneren.flash.model.creation

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class CreationConfigColor(
    @SerializedName("colour")
    val color: String
) {
    val value: Int by lazy {
        Color.parseColor("#${color}")
    }
}
