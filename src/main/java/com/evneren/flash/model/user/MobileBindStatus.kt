/*
 * Gson fills checkStatus from the JSON integer field check_status.
 */
package com.evneren.flash.model.user

import com.google.gson.annotations.SerializedName

data class MobileBindStatus(
        @SerializedName("check_status")
        var checkStatus:Int
)
