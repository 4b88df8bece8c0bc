/*
 * Represents one account log entry that Gson reads from JSON and that moves between Android
 * components as a Parcelable. Parcel reads are positional, so writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. Both also place an int flag
 * before the optional detail. isWithdraw classifies the entry by its logType code.
 */
package com.evneren.flash.model.user

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserIORecord(
    @SerializedName("log_id") var id: String?,
    @SerializedName("log_pay_type") var payType: Int,
    @SerializedName("log_time") var logTime: Long,
    @SerializedName("res_type")
    var resType: Int,
    @SerializedName("res_val")
    var resValue: String?,
    @SerializedName("log_icon_url")
    var iconUrl: String?,
    @SerializedName("log_type_name")
    var typeName: String?,
    @SerializedName("rmb_num")
    var rbmNum: String?,
    @SerializedName("log_detail")
    var detail: UserIORecordDetail? = null,
    @SerializedName("withdrawal_status")
    var withdrawalStatus: Int,
    @SerializedName("withdrawal_status_name")
    var withdrawalStatusName: String?,
    @SerializedName("log_type")
    var logType: String?
): Parcelable {
    /**
     * True only for the two logType codes listed here. A null or any other code gives false.
     */
    fun isWithdraw() = logType == "3_2_1" || logType == "1_2_2"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeInt(this.payType)
        parcel.writeLong(this.logTime)
        parcel.writeInt(this.resType)
        parcel.writeString(this.resValue)
        parcel.writeString(this.iconUrl)
        parcel.writeString(this.typeName)
        parcel.writeString(this.rbmNum)
        // Writes 1 followed by the detail's own fields, or just 0. createFromParcel reads this
        // flag to decide whether to build a UserIORecordDetail, so the flag and the detail must
        // stay together in this order.
        if (this.detail != null) {
            parcel.writeInt(1)
            this.detail!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(this.withdrawalStatus)
        parcel.writeString(this.withdrawalStatusName)
        parcel.writeString(this.logType)
    }

    companion object {
        const val GOLD = 3
        const val COPPER = 1
        const val SILVER = 2

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserIORecord> {
            override fun createFromParcel(parcel: Parcel): UserIORecord {
                // The arguments follow the constructor order, which matches the write order.
                // Kotlin evaluates them left to right, so each read picks up its own field; for
                // example, the int read after the four strings is the detail flag.
                return UserIORecord(parcel.readString(),parcel.readInt() ,parcel.readLong(), parcel.readInt(),parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),if (parcel.readInt() != 0) UserIORecordDetail.CREATOR.createFromParcel(parcel) else null ,parcel.readInt(), parcel.readString(),parcel.readString())
            }

            override fun newArray(size: Int): Array<UserIORecord?> {
                return arrayOfNulls(size)
            }
        }
    }
}

private const val TAG = "UserIORecord"
