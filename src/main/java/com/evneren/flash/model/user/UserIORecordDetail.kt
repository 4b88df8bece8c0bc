/*
 * Holds text fields and a list of detail lines, read from JSON under the Gson field names and
 * passed between Android components as a Parcelable. The parcel constructor and writeToParcel must
 * handle the six fields in the same order, and CREATOR is what Android uses to rebuild an
 * instance.
 */
package com.evneren.flash.model.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserIORecordDetail(
    @SerializedName("contact_desc")
    var contactDesc: String?,
    @SerializedName("detail_list")
    var detailList: List<String>?,
    @SerializedName("log_desc")
    var logDesc: String?,
    @SerializedName("log_title")
    var logTitle: String?,
    @SerializedName("withdraw_end_time")
    var withdrawEndTime: String?,
    @SerializedName("withdraw_start_time")
    var withdrawStartTime: String?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; any reordering would shift
     * values into the wrong properties.
     */
    constructor(parcel: Parcel) :
        this(
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contactDesc)
        // writeStringList stores null as a marker, so createStringArrayList gives back null for a
        // null list rather than an empty one.
        parcel.writeStringList(detailList)
        parcel.writeString(logDesc)
        parcel.writeString(logTitle)
        parcel.writeString(withdrawEndTime)
        parcel.writeString(withdrawStartTime)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserIORecordDetail> {
        override fun createFromParcel(parcel: Parcel): UserIORecordDetail {
            return UserIORecordDetail(parcel)
        }

        override fun newArray(size: Int): Array<UserIORecordDetail?> {
            return arrayOfNulls(size)
        }
    }
}
