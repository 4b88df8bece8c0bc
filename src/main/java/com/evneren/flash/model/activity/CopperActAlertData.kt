/*
 * Carries a copper reward alert parsed by Gson: copper amount, jump type and URL, object type,
 * title and title image.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

data class CopperActAlertData(
    @SerializedName("copper_num")
    var copperNum: Int = 0,
    @SerializedName("jump_type")
    var jumpType: Int = 0,
    @SerializedName("jump_url")
    var jumpUrl: String? = "",
    @SerializedName("obj_type")
    var objType: Int = 0,
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("title_image")
    var titleImage: String? = ""
) {

    companion object {
        const val TYPE_UNLOGIN = 1
        const val TYPE_LOGINED = 2
    }
}
