/*
 * Single-field notice text, read from the JSON key desc. It is Parcelable: writeToParcel writes
 * desc as one string, and Creator reads it back the same way.
 */
package com.evneren.flash.model.live

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LiveNotice(
    @SerializedName("desc")
    var desc: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveNotice> = Creator()
    }

    class Creator : Parcelable.Creator<LiveNotice> {
        /**
         * Reads exactly the one string that writeToParcel wrote, so a null desc comes back null.
         */
        override fun createFromParcel(parcel: Parcel): LiveNotice {
            return LiveNotice(
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LiveNotice?> {
            return Array<LiveNotice?>(size){null}
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(desc)
    }
}
