/*
 * Carries one background music track, read from JSON by Gson and passed between Android components
 * as a Parcelable. writeToParcel and createFromParcel must keep the same field order: id, then
 * title, then URL.
 */
package com.evneren.flash.model.creation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BackgroundMusicData(
    @SerializedName("music_id")
    var musicId: Int,
    @SerializedName("title")
    var title: String,
    @SerializedName("music_url")
    var musicUrl: String
) : Parcelable {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, toString, copy and
     * the parcel, and starts as false on every new instance.
     */
    var isPlaying: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(musicId)
            writeString(title)
            writeString(musicUrl)
        }
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "BackgroundMusicData(musicId=$musicId, title='$title', musicUrl='$musicUrl')"
    }

    companion object CREATOR : Parcelable.Creator<BackgroundMusicData> {
        override fun createFromParcel(parcel: Parcel): BackgroundMusicData {
            return BackgroundMusicData(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<BackgroundMusicData?> {
            return arrayOfNulls(size)
        }
    }
}
