/*
 * Extends UserProfile with optional, Gson-mapped anchor info and a local current-user flag, which
 * @Expose marks to be skipped by Gson when Expose filtering is enabled.
 */
package com.evneren.flash.model.user

import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AnchorUser(
	@SerializedName("anchor_info")
	var anchorInfo: AnchorInfo? = null,
): UserProfile() {
	@Expose(serialize = false, deserialize = false)
	var isCurrentUser: Boolean = false

	/**
	 * Overriding equals stops the data class from generating its own, so anchorInfo and
	 * isCurrentUser play no part in equality here.
	 */
	override fun equals(other: Any?): Boolean {
		return super.equals(other)
	}

	override fun hashCode(): Int {
		return super.hashCode()
	}
}
