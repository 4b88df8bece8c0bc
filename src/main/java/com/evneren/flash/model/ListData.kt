/*
 * Generic Gson wrapper for a list response, with optional act_id and scence_id strings beside the
 * items.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

class ListData<T>(
    @SerializedName("list")
    var list: List<T>,
    @SerializedName("act_id")
    var actId: String? = null,
    @SerializedName("scence_id")
    var scenceId: String? = null
)
