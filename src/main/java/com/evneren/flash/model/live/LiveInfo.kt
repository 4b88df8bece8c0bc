/*
 * Holds a live show's anchor profile, studio details, heat formula, status and notices, as parsed
 * from JSON by Gson. Getters reach ids and the push url through studioInfo, and status and type
 * checks compare plain ints. Equality and hashing use only liveId. The object flattens itself into
 * a Parcel, and writeToParcel and Creator.createFromParcel must keep the same field order.
 */
package com.evneren.flash.model.live

import android.os.Parcel
import android.os.Parcelable
import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.annotations.SerializedName

data class LiveInfo(
    @SerializedName("anchor_info")
    var anchorInfo: UserProfile?,
    @SerializedName("studio_info")
    var studioInfo: StudioInfo?,
    @SerializedName("hot_num_formula")
    var hotNumFormula: HotNumFormula? = null,
    @SerializedName("is_online")
    var status: Int = NOT_START,
    @SerializedName("official_notice")
    var notice: List<LiveNotice>? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveInfo> = Creator()
        /**
         * Values of status, which JSON fills from is_online; when none is given, status starts as
         * NOT_START.
         */
        const val NOT_START = 0
        const val ONLINE = 1
        const val STOPPED = 2
    }

    /**
     * These three getters are null whenever studioInfo or its field is null.
     */
    val liveId: String? get() = studioInfo?.liveId

    val groupId: String? get() = studioInfo?.groupId

    val pushUrl: String? get() = studioInfo?.pushUrl

    fun isOnline(): Boolean = status == ONLINE

    fun isStopped(): Boolean = status == STOPPED

    fun isNotStart(): Boolean = status == NOT_START

    /**
     * Video is studioInfo.type 1 and audio is type 2; any other type, or no studioInfo, makes both
     * false.
     */
    fun isVideoLive(): Boolean = studioInfo != null && studioInfo?.type == 1

    fun isAudioLive(): Boolean = studioInfo != null && studioInfo?.type == 2

    /**
     * Keeps only non-blank descs, in order: descs "Hi", " " and null give ["Hi"]. A null notice
     * list gives an empty list.
     */
    val announcements: List<String> get() = notice?.filter { !it.desc.isNullOrBlank() }?.map { it.desc ?: "" } ?: emptyList()

    /**
     * Any two objects with the same liveId are equal, whatever their other fields. This includes
     * two whose liveId is null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LiveInfo

        if (liveId != other.liveId) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes liveId alone to agree with equals; a null liveId hashes to 0.
        return liveId.hashCode()
    }


    class Creator : Parcelable.Creator<LiveInfo> {
        override fun createFromParcel(parcel: Parcel): LiveInfo {
            // Reads in write order: anchor profile, then flagged studio, flagged formula, status,
            // and a flagged count followed by that many notices. A flag of 0 means null.
            // HotNumFormula's creator is looked up through reflection on its static CREATOR field.
            return LiveInfo(
                parcel.readParcelable(LiveInfo::class.java.classLoader),
                if (parcel.readInt() != 0) StudioInfo.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) (HotNumFormula::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel) as HotNumFormula else null,
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    ArrayList<LiveNotice>(size).apply {
                        repeat((0 until size).count()) { add(LiveNotice.CREATOR.createFromParcel(parcel)) }
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<LiveInfo?> {
            return Array<LiveInfo?>(size) { null }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every nullable part except anchorInfo is written after a 1 or 0 presence flag.
     * writeParcelable records a null anchorInfo on its own.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(anchorInfo, flags)
        studioInfo.apply {
            if (this != null) {
                dest.writeInt(1)
                studioInfo?.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }
        }
        hotNumFormula.apply {
            if (this != null) {
                dest.writeInt(1)
                writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }
        }
        dest.writeInt(status)
        notice.apply {
            if (this != null) {
                dest.writeInt(1)
                // The count comes first so the reader knows how many notices follow.
                dest.writeInt(size)
                forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }
        }
    }
}
