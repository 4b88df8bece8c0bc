/*
 * Carries six string fields across Android components as a Parcelable, written and read back in
 * one fixed order.
 */
package com.evneren.flash.model

import android.os.Parcel
import android.os.Parcelable

class ChuManAuthResult(
    var fromApp: String,
    var uid: String,
    var sign: String,
    var time: String,
    var avatar: String?,
    var nickname: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fromApp)
        parcel.writeString(uid)
        parcel.writeString(sign)
        parcel.writeString(time)
        parcel.writeString(avatar)
        parcel.writeString(nickname)
    }

    class Creator : Parcelable.Creator<ChuManAuthResult> {
        /**
         * Reads fields in exactly the order writeToParcel wrote them; the first four use !!, so a
         * null written there throws NullPointerException on read.
         */
        override fun createFromParcel(parcel: Parcel) = ChuManAuthResult(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<ChuManAuthResult?>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
