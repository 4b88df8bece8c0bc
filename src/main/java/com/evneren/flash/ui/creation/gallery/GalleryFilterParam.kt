/*
 * Carries image dimension and file size limits for the gallery between components as a Parcelable.
 */
package com.evneren.flash.ui.creation.gallery

import android.os.Parcel
import android.os.Parcelable

data class GalleryFilterParam (
    var imageMinWidth: Int = 0,
    var imageMinHeight: Int = 0,
    var fileMaxSize: Int = -1,
    var fileMinSize: Int = 0
) : Parcelable {

    /**
     * Reads the four ints in the same order that writeToParcel writes them; changing one order
     * without the other scrambles the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageMinWidth)
        parcel.writeInt(imageMinHeight)
        parcel.writeInt(fileMaxSize)
        parcel.writeInt(fileMinSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the required static creator field when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<GalleryFilterParam> {
        override fun createFromParcel(parcel: Parcel): GalleryFilterParam {
            return GalleryFilterParam(parcel)
        }

        override fun newArray(size: Int): Array<GalleryFilterParam?> {
            return arrayOfNulls(size)
        }
    }
}
