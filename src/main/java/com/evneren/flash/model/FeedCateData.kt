/*
 * Parcelable Gson model for a feed zone holding an id, title, optional scene info, zone type and
 * jump URL. writeToParcel and Creator.createFromParcel must handle fields in the same order: id,
 * title, a 0/1 presence flag with SceneInfo, type, then url.
 */
package com.evneren.flash.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FeedCateData (
    @SerializedName("zone_id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("scence_info")
    val sceneInfo: SceneInfo? = null,
    @SerializedName("zone_type")
    val type: Int = 0,
    @SerializedName("jump_url")
    val url: String? = null
) : Parcelable {
    companion object {
        const val REC_CATE_ID = "-1"
        @JvmField
        val CREATOR: Parcelable.Creator<FeedCateData> = Creator()
    }

    class Creator : Parcelable.Creator<FeedCateData> {
        override fun createFromParcel(parcel: Parcel): FeedCateData {
            // SceneInfo is rebuilt through its static CREATOR, found by reflection, only when the
            // preceding int is nonzero; a 0 gives null.
            return FeedCateData(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) (SceneInfo::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel) as SceneInfo else null,
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FeedCateData?> {
            return arrayOfNulls(size)
        }
    }

    // zone type 2 is an H5 page
    fun isH5() = type == 2

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        // The flag tells the reader whether SceneInfo data follows: 1 then the object, or just 0.
        if (sceneInfo != null) {
            parcel.writeInt(1)
            sceneInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(type)
        parcel.writeString(url)
    }
}
