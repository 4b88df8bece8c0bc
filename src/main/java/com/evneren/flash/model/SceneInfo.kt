/*
 * Carries a scene's act_id and scence_id read from JSON, and can be parceled between Android
 * components.
 */
package com.evneren.flash.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SceneInfo(
    @SerializedName("act_id")
    val actId: String? = "",
    @SerializedName("scence_id")
    val scenceId: String? = ""
) : Parcelable
