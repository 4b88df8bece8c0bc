package com.evneren.flash.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Body of POST api/user/third_login: the third-party account (QQ, WeChat, Weibo...) the user signs
 * in with. Kept (Parcelable) for the bind step when the server asks for a mobile.
 */
class ThirdLoginForm(
    @SerializedName("type") var type: Int,
    @SerializedName("open_id") var openId: String,
    @SerializedName("avatar") var avatar: String?,
    @SerializedName("nickname") var nickname: String?,
    @SerializedName("sex") var sex: Int,
    @SerializedName("province") var province: String?,
    @SerializedName("city") var city: String?,
    @SerializedName("device") var device: Int = 1,
    @SerializedName("birthday") var birthday: String = "2000-01-01"
) : Parcelable {

    /**
     * The names the login screen fills it with: source is the platform (type), headUrl the
     * avatar and gender the sex.
     */
    constructor(source: Int, openId: String, headUrl: String?, nickName: String?, gender: Int,
                province: String?, city: String?) :
            this(source, openId, headUrl, nickName, gender, province, city, 1, "2000-01-01")

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(openId)
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        parcel.writeInt(sex)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeInt(device)
        parcel.writeString(birthday)
    }

    class Creator : Parcelable.Creator<ThirdLoginForm> {
        override fun createFromParcel(parcel: Parcel) = ThirdLoginForm(
            parcel.readInt(), parcel.readString()!!, parcel.readString(), parcel.readString(),
            parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(),
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<ThirdLoginForm?>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
