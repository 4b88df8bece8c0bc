/*
 * Models a live theme as four optional corner items, keyed by short JSON names through Gson and
 * carried through Android parcels. writeToParcel writes each corner as a presence flag followed by
 * the item. The nested Creator reads those flags and items back in the same fixed order: left-top,
 * right-top, left-bottom, right-bottom.
 */
package com.evneren.flash.model.live

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

private const val TAG = "LiveTheme"

data class LiveTheme(
    @SerializedName(LEFT_TOP)
    var leftTop: LiveThemeItem?,
    @SerializedName(RIGHT_TOP)
    var rightTop: LiveThemeItem?,
    @SerializedName(LEFT_BOTTOM)
    var leftBottom: LiveThemeItem?,
    @SerializedName(RIGHT_BOTTOM)
    var rightBottom: LiveThemeItem?
): Parcelable {

    companion object {
        const val LEFT_TOP = "lt"
        const val RIGHT_TOP = "rt"
        const val LEFT_BOTTOM = "lb"
        const val RIGHT_BOTTOM = "rb"

        /**
         * An instance with all four corners null; being a plain data class, any other all-null
         * LiveTheme compares equal to it.
         */
        val EMPTY = LiveTheme(null, null, null, null)

        @JvmField
        val CREATOR = Creator()
    }

    override fun describeContents() = 0

    /**
     * For each corner it writes 1 and then the item's own fields, or only 0 when the corner is
     * null. Reordering these blocks would make Creator assign items to the wrong corners.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        leftTop.let {
            parcel.writeInt(if (it != null) 1 else 0)
            it?.writeToParcel(parcel, 0)
        }
        rightTop.let {
            parcel.writeInt(if (it != null) 1 else 0)
            it?.writeToParcel(parcel, 0)
        }
        leftBottom.let {
            parcel.writeInt(if (it != null) 1 else 0)
            it?.writeToParcel(parcel, 0)
        }
        rightBottom.let {
            parcel.writeInt(if (it != null) 1 else 0)
            it?.writeToParcel(parcel, 0)
        }
    }

    class Creator : Parcelable.Creator<LiveTheme> {
        /**
         * Each readInt consumes one presence flag, and a nonzero flag hands the parcel to
         * LiveThemeItem's creator to read that item's fields. This must mirror writeToParcel
         * exactly.
         */
        override fun createFromParcel(source: Parcel) =
            LiveTheme(
                when(source.readInt() != 0) {
                    true -> LiveThemeItem.CREATOR.createFromParcel(source)
                    else -> null
                },
                when(source.readInt() != 0) {
                    true -> LiveThemeItem.CREATOR.createFromParcel(source)
                    else -> null
                },
                when(source.readInt() != 0) {
                    true -> LiveThemeItem.CREATOR.createFromParcel(source)
                    else -> null
                },
                when(source.readInt() != 0) {
                    true -> LiveThemeItem.CREATOR.createFromParcel(source)
                    else -> null
                }
            )

        override fun newArray(size: Int) = arrayOfNulls<LiveTheme>(size)
    }
}
