/*
 * Describes an activity dialog read by Gson: alert id, button color and title, object and scene
 * ids, title and a list of images.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

private const val TAG = "ActivityDialogData"

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and absent JSON keys
 * keep these values.
 */
data class ActivityDialogData(
    @SerializedName("alert_id")
    var alertId: Int = 0,
    @SerializedName("act_id")
    var actId: String? = null,
    @SerializedName("button_color")
    var buttonColor: String? = "",
    @SerializedName("button_title")
    var buttonTitle: String? = "",
    @SerializedName("obj_type")
    var objType: Int = 0,
    @SerializedName("scence_id")
    var scenceId: String? = null,
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("title_image_list")
    var imageList: List<ActivityItem>? = listOf()
)
