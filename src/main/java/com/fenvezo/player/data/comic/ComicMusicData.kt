/*
 * Holds one music or sound clip of a comic. Gson reads it from JSON by the serialized names, and
 * Android passes it between components as a Parcelable, rebuilt by Creator in the order
 * writeToParcel writes it.
 */
package com.fenvezo.player.data.comic

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.fenvezo.player.data.Origin
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class ComicMusicData(

    /**
     * 音乐时长
     */
    @SerializedName("music_duration")
    val musicDuration: Int,

    /**
     * 音乐Id
     */
    @SerializedName("music_id")
    val musicId: String?,

    /**
     * 音乐名
     */
    @SerializedName("music_name")
    val musicName: String?,

    /**
     * 音乐类型
     */
    @SerializedName("music_type")
    val musicType: String?,

    /**
     * 音乐播放地址
     */
    @SerializedName("music_url")
    var musicUrl: String?,

    /**
     * 坐标
     */
    @SerializedName("origin")
    val origin: Origin,

    var isPlayed: Boolean,

    var playing: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the contract with Creator.createFromParcel. Any added, removed or
     * reordered field must be mirrored there, or every later value lands in the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(musicDuration)
        dest.writeString(musicId)
        dest.writeString(musicName)
        dest.writeString(musicType)
        dest.writeString(musicUrl)
        dest.writeParcelable(origin, flags)
        // Booleans go out as 1 or 0 and are read back as != 0.
        dest.writeInt(if (isPlayed) 1 else 0)
        dest.writeInt(if (playing) 1 else 0)
    }

    class Creator : Parcelable.Creator<ComicMusicData> {
        override fun createFromParcel(parcel: Parcel): ComicMusicData {
            // Origin is read with !!, so a parcel holding a null origin throws
            // NullPointerException.
            return ComicMusicData(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(ComicMusicData::class.java.classLoader)!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ComicMusicData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ComicMusicData> = Creator()
    }
}
