/*
 * Holds one live studio's details, mapped from JSON through Gson field names, and can be passed
 * between Android components as a Parcelable. A Parcel is read back in sequence with no field
 * names. So writeToParcel and Creator.createFromParcel must handle the same fields in the same
 * order and with the same types. The nested theme goes through its own parcel code, behind an int
 * presence flag.
 */
package com.evneren.flash.model.live

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StudioInfo(
    @SerializedName("live_id")
    var liveId: String? = null,
    @SerializedName("group_id")
    var groupId: String? = null,
    @SerializedName("room_id")
    var roomId: String? = null,                   //房间ID
    @SerializedName("studio_type")
    var type: Int = 0,                   //直播类型
    @SerializedName("studio_cover")
    var coverImage: String? = "",
    @SerializedName("studio_title")
    var title: String? = "",
    @SerializedName("studio_bgm_img")
    var bgImage: String? = null,
    @SerializedName("studio_label")
    var labels: String? = "",
    @SerializedName("heat_num")
    val hotNum: Float = 0f,
    @SerializedName("rtmp_push_url")
    var pushUrl: String?,
    @SerializedName("flv_play_url")
    var flvPlayUrl: String?,
    @SerializedName("hls_play_url")
    var hlsPlayUrl: String?,
    @SerializedName("rtmp_play_url")
    var rtmpPlayUrl: String?,
    @SerializedName("share_url")
    var shareUrl: String? = null,

    @SerializedName("studio_elements")
    var theme: LiveTheme? = null
): Parcelable{

    /**
     * Writes the fourteen scalar fields in constructor order. Adding, removing or reordering one
     * here needs the same change in createFromParcel, or every later read shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(liveId)
        parcel.writeString(groupId)
        parcel.writeString(roomId)
        parcel.writeInt(type)
        parcel.writeString(coverImage)
        parcel.writeString(title)
        parcel.writeString(bgImage)
        parcel.writeString(labels)
        parcel.writeFloat(hotNum)
        parcel.writeString(pushUrl)
        parcel.writeString(flvPlayUrl)
        parcel.writeString(hlsPlayUrl)
        parcel.writeString(rtmpPlayUrl)
        parcel.writeString(shareUrl)
        // A 1 or 0 marker comes before the theme so the reader knows whether theme data follows; a
        // null theme writes only the 0.
        if (theme != null){
            parcel.writeInt(1)
            theme?.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TYPE_VIDEO  = 1
        const val TYPE_AUDIO  = 2

        @JvmField
        val CREATOR: Parcelable.Creator<StudioInfo> = Creator()
    }

    class Creator : Parcelable.Creator<StudioInfo> {

        override fun createFromParcel(parcel: Parcel): StudioInfo {
            // Reads values by position in the exact order writeToParcel wrote them. The last
            // argument first reads the flag int and parses a LiveTheme only when that flag is
            // non-zero.
            return StudioInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readFloat(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) LiveTheme.CREATOR.createFromParcel(parcel) else null
            )
        }

        /**
         * Returns an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<StudioInfo?> {
            return arrayOfNulls(size)
        }
    }
}
