/*
 * Gson-mapped model of one gift, with price and banner type codes, an optional effect URL and a
 * comma-separated string of multi-give quantities. giveNumList turns that string into numbers on
 * each read. equals and hashCode look only at id, so gifts with the same id match in sets and list
 * lookups even when other fields differ.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GiftInfo(
    @SerializedName("gift_id")
    val id: String?,
    @SerializedName("title_image")
    val titleImage: String?,
    @SerializedName("icon_url")
    val iconUrl: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("price_type")
    val priceType: Int,
    @SerializedName("price")
    val price: Int,
    @SerializedName("is_effect")
    val isEffect: Int,
    @SerializedName("banner_type")
    val bannerType: Int,
    @SerializedName("effect_url")
    val effectUrl: String? = null,
    /**
     * {"multi_give_json":"66,188,520,1314"}
     */
    @SerializedName("multi_give_json")
    var multiGiveNums: String? = null
) {

    /**
     * Values for the priceType and bannerType fields.
     */
    companion object {
        const val PRICE_COPPER = 1
        const val PRICE_SILVER = 2
        const val PRICE_GOLD = 3

        const val BANNER_A = 1
        const val BANNER_B = 2
        const val BANNER_C = 3
        const val BANNER_D = 4

    }

    @Expose(serialize = false, deserialize = false)
    @Transient
    var isShown = false

    /**
     * Parse give nums
     */
    val giveNumList: List<Int> get() {
        // "66,188,520,1314" gives [1314, 520, 188, 66], and a null or blank string gives an empty
        // list. Empty pieces such as the one after "66," are dropped, while a piece with spaces or
        // letters makes toInt throw NumberFormatException.
        return multiGiveNums.orEmpty()
            .let { numsStr ->
                if (numsStr.isNotBlank()) {
                    return@let numsStr.split(",")
                        .filter { it.isNotBlank() }
                        .map { it.toInt() }
                        .sortedDescending()
                } else {
                    return@let listOf<Int>()
                }
            }
    }

    /**
     * Only id is compared, so two gifts with null ids are equal. The javaClass check keeps
     * subclasses from matching.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GiftInfo

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }


}
