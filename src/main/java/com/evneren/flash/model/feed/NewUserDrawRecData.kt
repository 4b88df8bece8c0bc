/*
 * Wraps an optional draw-list config and derives two boolean flags from its styleType value.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class NewUserDrawRecData(
    @SerializedName("new_user_draw_abtest")
    var newUserDrawAbTest:NewUserDrawList?
){
    /**
     * Style 3 sets this flag and style 2 sets the next; a missing config makes both false.
     */
    val shouldOpenDrawList:Boolean
        get() = newUserDrawAbTest != null && newUserDrawAbTest!!.styleType == 3

    val shouldOpenDrawListOnLaunch:Boolean
        get() = newUserDrawAbTest != null && newUserDrawAbTest!!.styleType == 2
}
