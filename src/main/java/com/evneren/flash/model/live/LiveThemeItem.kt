/*
 * Describes one theme element: an asset URL, its size as floats, and a type string. It parcels
 * those four fields in declaration order, and the nested Creator reads them back in that order.
 */
package com.evneren.flash.model.live

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LiveThemeItem(
    @SerializedName("url")
    var url: String?,
    @SerializedName("w")
    var width: Float,
    @SerializedName("h")
    var height: Float,
    @SerializedName("type")
    var type: String?
): Parcelable {
    companion object {
        /**
         * Known values for type; the field itself is a free string and is not checked against
         * these.
         */
        const val TYPE_SVGA = "svga"
        const val TYPE_PNG = "png"

        @JvmField
        val CREATOR = Creator()
    }

    override fun describeContents(): Int = 0

    /**
     * Field order here is the wire format; Creator reads url, width, height, type in exactly this
     * sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeFloat(width)
        parcel.writeFloat(height)
        parcel.writeString(type)
    }

    class Creator : Parcelable.Creator<LiveThemeItem> {
        override fun createFromParcel(source: Parcel) =
            LiveThemeItem(
                source.readString(),
                source.readFloat(),
                source.readFloat(),
                source.readString()
            )

        override fun newArray(size: Int) = arrayOfNulls<LiveThemeItem>(size)
    }
}
