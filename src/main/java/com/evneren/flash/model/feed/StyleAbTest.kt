/*
 * Holds one A/B test's id and style number. Gson fills these, and Kotlin callers that omit them
 * get an empty id and style 1. It is parceled as a string followed by an int.
 */
package com.evneren.flash.model.feed

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StyleAbTest(@SerializedName("act_id")
                       var actId: String? = "",
                       @SerializedName("style_type")
                       var styleType: Int = 1
) : Parcelable {
    companion object {

        /**
         * isOldStyle and isNewStyle compare against these values, so any other styleType makes
         * both return false.
         */
        const val OLD_STYLE = 1
        const val NEW_STYLE = 2

        @JvmField
        val CREATOR: Parcelable.Creator<StyleAbTest> = object : Parcelable.Creator<StyleAbTest> {
            override fun createFromParcel(parcel: Parcel): StyleAbTest {
                // Reads actId and then styleType, in the order writeToParcel writes them; a null
                // actId comes back as null.
                return StyleAbTest(parcel.readString(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<StyleAbTest?> {
                return arrayOfNulls(size)
            }
        }

    }

    fun isOldStyle(): Boolean {
        return styleType == OLD_STYLE
    }

    fun isNewStyle(): Boolean {
        return styleType == NEW_STYLE
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(actId)
        parcel.writeInt(styleType)
    }

    override fun describeContents(): Int {
        return 0
    }
}
