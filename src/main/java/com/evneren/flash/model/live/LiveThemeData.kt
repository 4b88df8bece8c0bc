/*
 * Describes one selectable live theme: its id, title, cover, corner elements and background image,
 * parsed by Gson and passed through parcels. Identity and hashing depend only on the corner
 * elements. EMPTY_THEME is a shared sentinel that isEmpty detects by reference. Parceling writes
 * three strings, then flagged optional objects, in the order Creator reads them.
 */
package com.evneren.flash.model.live

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 直播主题资源
 */
data class LiveThemeData(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("cover_img")
    var thumb: String? = "",
    @SerializedName("elements")
    var data: LiveTheme?,
    @SerializedName("bg_image")
    var bgImage: BgImage? = null
): Parcelable {

    companion object {
        /**
         * Passes null explicitly for id, title and thumb, overriding their "" defaults; bgImage
         * keeps its null default.
         */
        val EMPTY_THEME = LiveThemeData(null, null, null, null)

        @JvmField
        val CREATOR = Creator()
    }

    /**
     * Gson skips transient fields, and writeToParcel does not write it either, so it resets to
     * false after parsing or unparceling.
     */
    @Transient
    var isShown: Boolean = false

    /**
     * Only the EMPTY_THEME instance itself returns true; a separately built theme with a null data
     * is still not empty here.
     */
    fun isEmpty(): Boolean = this === EMPTY_THEME

    /**
     * Compares only data, so themes with different ids or titles but the same elements are treated
     * as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveThemeData) return false
        return data == other.data
    }

    override fun hashCode(): Int {
        // A null data hashes to 0, matching equals, where two null data values are equal.
        return data.hashCode()
    }

    override fun describeContents() = 0

    /**
     * Strings go first, then a presence flag plus object for data and for bgImage; Creator reads
     * in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(thumb)
        data.let {
            parcel.writeInt(if (it != null) 1 else 0)
            it?.writeToParcel(parcel, 0)
        }
        bgImage.let {
            parcel.writeInt(if (it != null) 1 else 0)
            it?.writeToParcel(parcel, 0)
        }
    }

    class Creator : Parcelable.Creator<LiveThemeData> {
        override fun createFromParcel(source: Parcel) =
            LiveThemeData(
                source.readString(),
                source.readString(),
                source.readString(),
                when (source.readInt() != 0) {
                    true -> LiveTheme.CREATOR.createFromParcel(source)
                    else -> null
                },
                when (source.readInt() != 0) {
                    true -> BgImage.CREATOR.createFromParcel(source)
                    else -> null
                }
            )

        override fun newArray(size: Int) = arrayOfNulls<LiveThemeData>(size)
    }
}
