/*
 * Holds an ad experiment's id and insertion interval, works out how many ads a feed page takes and
 * where each one goes, and writes both fields to a Parcel in the order they are read back.
 */
package com.evneren.flash.model.feed

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.math.min

/**
 * 画板广告实验
 * @property actId 实验id
 * @property adPositions 每k条Feed流后插入一条广告Feed
 */
data class DrawAvertiseAbtest(
    @SerializedName("act_id") var actId: String?,
    @SerializedName("advertise_position") var adPositions: Int
) : Parcelable {
    /**
     * An interval of 5 over the default 20 items gives 4 ads; an interval of 0 returns -1 rather
     * than dividing by zero.
     */
    fun getAdCount(feedSize: Int = 20): Int{
        if(adPositions == 0) return -1

        return feedSize / adPositions
    }

    inline fun insertAd(adCount: Int, feedSize: Int, startPosition: Int = 0, block: (Int, Int)->Unit) {
        if(adPositions == 0) return
        // Walks backwards, so a block that inserts into the list only shifts positions already
        // handled. With interval 5, count 2, start 0 and size 20, it calls block(10,1) then
        // block(5,0).
        for (i in adCount-1 downTo 0) {
            block(min(feedSize, (i+1) * adPositions + startPosition), i)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(actId)
        parcel.writeInt(adPositions)
    }

    companion object CREATOR : Parcelable.Creator<DrawAvertiseAbtest> {
        override fun createFromParcel(parcel: Parcel): DrawAvertiseAbtest {
            return DrawAvertiseAbtest(parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<DrawAvertiseAbtest?> {
            return arrayOfNulls(size)
        }
    }
}
