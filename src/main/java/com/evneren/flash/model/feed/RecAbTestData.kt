/*
 * Holds the A/B test settings that Gson parses from JSON, and lets them travel between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the six
 * fields in the same order. Each nullable field is a 1/0 presence flag followed by its data, and
 * the tab map is a count followed by key/value pairs. Two helper methods choose the copper reward
 * and slide icon styles from copperRewardShowTypeAbTest alone.
 */
package com.evneren.flash.model.feed

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class RecAbTestData(@SerializedName("feed_style_abtest")
                        var feedStyleAbTest: StyleAbTest?,
                    @SerializedName("read_style_abtest")
                        var readStyleAbTest: StyleAbTest?,
                        @SerializedName("tab_advertise_abtest")
                        var tabAdvertiseAbtest: HashMap<String, TabAdvertiseAbtest>? = null,
                        @SerializedName("paly_page_advertise_abtest")
                        var drawAdvertiseAbtest: DrawAvertiseAbtest? = null,
                    @SerializedName("left_right_reading_abtest")
                        var leftRightReadAbTest: StyleAbTest? = null,
                    @SerializedName("copper_reward_show_type_abtest")
                        var copperRewardShowTypeAbTest: StyleAbTest? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecAbTestData> = object : Parcelable.Creator<RecAbTestData> {
            override fun createFromParcel(parcel: Parcel): RecAbTestData {
                // Fields are read in exactly the order writeToParcel writes them; reordering
                // either side misaligns every later read.
                val feedStyleAbTest = if (parcel.readInt() != 0) StyleAbTest.CREATOR.createFromParcel(parcel) else null
                val readStyleAbTest = if (parcel.readInt() != 0) StyleAbTest.CREATOR.createFromParcel(parcel) else null
                // each nullable value is preceded by a presence flag
                val tabAdvertiseAbtest = if (parcel.readInt() != 0) {
                    // The count written before the entries tells how many key/value pairs follow;
                    // a count of zero yields an empty map, and a null key makes !! throw.
                    var size = parcel.readInt()
                    val map = HashMap<String, TabAdvertiseAbtest>(size)
                    while (size != 0) {
                        map[parcel.readString()!!] = TabAdvertiseAbtest.CREATOR.createFromParcel(parcel)
                        size--
                    }
                    map
                } else null
                val drawAdvertiseAbtest = if (parcel.readInt() != 0)
                    DrawAvertiseAbtest.CREATOR.createFromParcel(parcel) else null
                val leftRightReadAbTest = if (parcel.readInt() != 0) StyleAbTest.CREATOR.createFromParcel(parcel) else null
                val copperRewardShowTypeAbTest = if (parcel.readInt() != 0) StyleAbTest.CREATOR.createFromParcel(parcel) else null
                return RecAbTestData(feedStyleAbTest, readStyleAbTest, tabAdvertiseAbtest, drawAdvertiseAbtest,
                        leftRightReadAbTest, copperRewardShowTypeAbTest)
            }

            override fun newArray(size: Int): Array<RecAbTestData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * True when the test is absent or styleType is OLD_STYLE (1) or 2; for example, styleType 3 or
     * 5 gives false.
     */
    fun isNewCopperRewardStyle(): Boolean {
        return copperRewardShowTypeAbTest == null || copperRewardShowTypeAbTest?.styleType == StyleAbTest.OLD_STYLE ||
                copperRewardShowTypeAbTest?.styleType == 2
    }

    /**
     * True when the test is absent or styleType is 5; for example, styleType 2 gives false.
     */
    fun isNewSlideIconStyle(): Boolean {
        return copperRewardShowTypeAbTest == null || copperRewardShowTypeAbTest != null && copperRewardShowTypeAbTest?.styleType == 5
    }

    /**
     * The flags argument is ignored and nested objects are written with flags 0; each field is a 1
     * followed by its data, or a lone 0 when null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        feedStyleAbTest?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        readStyleAbTest?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        tabAdvertiseAbtest?.let {
            parcel.writeInt(1)
            // Writing the size first lets createFromParcel know how many pairs to read; each entry
            // is written as its key string, then its value.
            parcel.writeInt(it.size)
            it.forEach { data ->
                parcel.writeString(data.key)
                data.value.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        drawAdvertiseAbtest?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        leftRightReadAbTest?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        copperRewardShowTypeAbTest?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
