/*
 * Gson model grouping an act id, a style type code and a list of FeedData entries; styleType
 * defaults to 0.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class NewUserDrawList(
    @SerializedName("act_id")
    var actId:String? = null,
    @SerializedName("style_type")
    var styleType:Int = 0,
    @SerializedName("list")
    var list:List<FeedData>
)
