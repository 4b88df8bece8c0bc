/*
 * Background image entry read by Gson and passed between components as a Parcelable.
 */
package com.evneren.flash.model.live

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

private const val TAG: String = "BgImage"
data class BgImage(
    @SerializedName("id")
    var id: Int,
    @SerializedName("title_image")
    var url: String? = null
) : Parcelable {

    /**
     * These flags are marked transient and are not written to the parcel, so Gson ignores them and
     * a parceled copy has them false.
     */
    @Transient
    var isUserImage: Boolean = false

    @Transient
    var isNewAdded: Boolean = false

    @Transient
    var isShown: Boolean = false

    companion object {
        /**
         * Shared entry with id -1 and no url.
         */
        val ADD = BgImage(-1)

        @JvmField val CREATOR = Creator()
    }

    /**
     * Writes id and then url, the same order createFromParcel reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0;
    }

    class Creator : Parcelable.Creator<BgImage>  {

        override fun createFromParcel(source: Parcel): BgImage {
            return BgImage(source.readInt(), source.readString())
        }

        override fun newArray(size: Int): Array<BgImage?> {
            return arrayOfNulls(size)
        }

    }
}
