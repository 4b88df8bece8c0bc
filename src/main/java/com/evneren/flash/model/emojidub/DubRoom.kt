/*
 * Gson-mapped room with a group ID, member and image lists, and an optional status object that
 * defaults to null; TAG is private to this file.
 */
package com.evneren.flash.model.emojidub

import com.google.gson.annotations.SerializedName

data class DubRoom(
        @SerializedName("room_id") var id: String,
        @SerializedName("group_id") var groupId: String,
        @SerializedName("member_list") var members: List<DubMember>,
        @SerializedName("emoji_list") var images: List<DubImage>,
        @SerializedName("dub_status_obj") var status: DubStatus? = null) {

}

private const val TAG = "DubRoom"
