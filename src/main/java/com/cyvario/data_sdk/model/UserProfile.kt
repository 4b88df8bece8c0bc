package com.cyvario.data_sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user (or any user shown in the app). Open, with a no-arg constructor, so that
 * AnchorUser and SpaceInfo extend it and Gson fills it. Parcelable, as the models carrying an
 * author write it into parcels.
 */
open class UserProfile : Parcelable {
    @SerializedName("user_id")
    var userId: String = ""

    @SerializedName("nickname")
    var nickname: String? = ""

    @SerializedName("avatar")
    var avatar: String? = ""

    @SerializedName("show_id")
    var showId: String? = ""

    @SerializedName("is_follow")
    var isFollowed: Int = 0

    @SerializedName("is_live_anchor")
    var isLiveAnchor: Int = 0

    @SerializedName("is_anchor_ban")
    var isAnchorBan: Int = 0

    @SerializedName("third_type")
    var thirdType: Int = 0

    /**
     * A profile is valid (a signed-in user) when it has a user id; the default user's is "-1".
     */
    val isValid: Boolean
        get() = userId.isNotEmpty() && userId != "-1"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserProfile) return false
        return userId == other.userId && nickname == other.nickname && avatar == other.avatar &&
                showId == other.showId && isFollowed == other.isFollowed &&
                isLiveAnchor == other.isLiveAnchor && isAnchorBan == other.isAnchorBan &&
                thirdType == other.thirdType
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + (nickname?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (showId?.hashCode() ?: 0)
        result = 31 * result + isFollowed
        result = 31 * result + isLiveAnchor
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(showId)
        parcel.writeInt(isFollowed)
        parcel.writeInt(isLiveAnchor)
        parcel.writeInt(isAnchorBan)
        parcel.writeInt(thirdType)
    }

    class Creator : Parcelable.Creator<UserProfile> {
        override fun createFromParcel(parcel: Parcel): UserProfile {
            val profile = UserProfile()
            profile.userId = parcel.readString() ?: ""
            profile.nickname = parcel.readString()
            profile.avatar = parcel.readString()
            profile.showId = parcel.readString()
            profile.isFollowed = parcel.readInt()
            profile.isLiveAnchor = parcel.readInt()
            profile.isAnchorBan = parcel.readInt()
            profile.thirdType = parcel.readInt()
            return profile
        }

        override fun newArray(size: Int) = arrayOfNulls<UserProfile?>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        /**
         * The signed-out user: id "-1" (what HomeViewModel checks before uploading the log), so
         * isValid is false.
         */
        @JvmStatic
        fun defaultUser(): UserProfile = UserProfile().apply { userId = "-1" }
    }

    // The editable profile fields (api/user/profile, UserProfileEditForm).
    @SerializedName("sex")
    var sex: Int = 0

    @SerializedName("birthday")
    var birthday: String? = ""

    @SerializedName("province")
    var province: String? = ""

    @SerializedName("city")
    var city: String? = ""

    @SerializedName("signature")
    var signature: String? = ""
}
