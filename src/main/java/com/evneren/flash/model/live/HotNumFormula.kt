/*
 * Parcelable, Gson-mapped set of six float coefficients named A to F. Its no-arg constructor
 * supplies 5, 10, 7, 3, 1 and 6 for keys the JSON omits.
 */
package com.evneren.flash.model.live

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HotNumFormula(
    @SerializedName("A")
    var A: Float = 5f,
    @SerializedName("B")
    var B: Float = 10f,
    @SerializedName("C")
    var C: Float = 7f,
    @SerializedName("D")
    var D: Float = 3f,
    @SerializedName("E")
    var E: Float = 1f,
    @SerializedName("F")
    var F: Float = 6f
) : Parcelable
