/*
 * Request body that Gson serializes under the snake_case keys in its annotations, and that can
 * also move between Android components as a Parcelable. The Parcel layout is four strings, one
 * int, then two nullable strings, and writeToParcel and Creator.createFromParcel must keep that
 * same order.
 */
package com.evneren.flash.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DreamPixAuthLoginForm(
    @SerializedName("from_app") var fromApp: String,
    @SerializedName("from_uid") var uid: String,
    @SerializedName("from_sig") var sign: String,
    @SerializedName("from_time") var time: String,
    @SerializedName("device") var device: Int,
    @SerializedName("avatar") var avatar: String?,
    @SerializedName("nickname") var nickname: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fromApp)
        parcel.writeString(uid)
        parcel.writeString(sign)
        parcel.writeString(time)
        // device sits between the strings, so createFromParcel calls readInt at this exact
        // position; moving either side breaks every later field.
        parcel.writeInt(device)
        parcel.writeString(avatar)
        parcel.writeString(nickname)
    }

    class Creator : Parcelable.Creator<DreamPixAuthLoginForm> {
        /**
         * Adding a field needs a matching write and read at the same position.
         */
        override fun createFromParcel(parcel: Parcel) = DreamPixAuthLoginForm(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<DreamPixAuthLoginForm?>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
