/*
 * Gson-mapped room member with ID, avatar and nickname; isEnter is an integer flag that defaults
 * to 0 when built in code.
 */
package com.evneren.flash.model.emojidub

import com.google.gson.annotations.SerializedName

data class DubMember(
        @SerializedName("user_id") var userId: String,
        @SerializedName("avatar") var avatar: String,
        @SerializedName("nickname") var nickname: String,
        @SerializedName("is_enter") var isEnter: Int = 0) {

}
