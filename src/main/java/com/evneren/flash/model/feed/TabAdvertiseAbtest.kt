/*
 * Holds one tab's ad A/B test: the tab id, the test id and a comma-separated list of ad positions.
 * It parcels them as three strings in that order, and insertAd turns the list into insertion
 * calls.
 */
package com.evneren.flash.model.feed

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TabAdvertiseAbtest(
        @SerializedName("tab_id")
        var tabId: String,
        @SerializedName("act_id")
        var actId: String?,
        @SerializedName("advertise_position")
        var adPositions: String?
) : Parcelable {


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TabAdvertiseAbtest> = object : Parcelable.Creator<TabAdvertiseAbtest> {
            override fun createFromParcel(parcel: Parcel): TabAdvertiseAbtest {
                // tabId is read with !!, so a parcel that holds null there throws
                // NullPointerException.
                return TabAdvertiseAbtest(parcel.readString()!!, parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<TabAdvertiseAbtest?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Counts the comma-separated entries; for example, "3,8" gives 2 and a null list gives 0.
     */
    fun getAdCount() = adPositions?.split(",")?.size ?: 0

    /**
     * Parses the positions, walks them from last to first, adds offset, clamps the result to size,
     * and calls block for at most count of them. For example, with "3,8", offset 1, size 5 and
     * count 2, the calls are (5, 0) and (4, 1). A non-numeric entry makes toInt throw
     * NumberFormatException.
     */
    inline fun insertAd(count: Int, size: Int, offset: Int = 0, block: (adPosition: Int, index: Int) -> Unit) {
        if (count == 0 || size == 0) return
        adPositions?.split(",")?.map { it.toInt() }?.reversed()
                ?.forEachIndexed { index, adPosition ->
                    var newPosition = adPosition + offset
                    newPosition = Math.min(newPosition, size)
                    if (newPosition <= size && index < count)
                        block.invoke(newPosition, index)
                }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tabId)
        parcel.writeString(actId)
        parcel.writeString(adPositions)
    }

    override fun describeContents(): Int {
        return 0
    }

}
