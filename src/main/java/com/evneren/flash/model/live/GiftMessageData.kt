/*
 * Gson-mapped payload describing a sent gift: its id, images, title, effect and banner flags,
 * amount, click count, bean counts and price. Every constructor parameter has a default, so Kotlin
 * generates a no-arg constructor and Gson keeps these defaults for keys missing from the JSON.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

/**
 * The defaults bannerType 1 and priceType 2 equal GiftInfo.BANNER_A and GiftInfo.PRICE_SILVER.
 */
data class GiftMessageData(

    /**
     *礼物ID
     */
    @SerializedName("gift_id")
    var giftId: String? = "",
    /**
     *礼物图标
     */
    @SerializedName("image")
    var image: String? = "",
    /**
     *礼物名称
     */
    @SerializedName("title")
    var title: String? = "",
    /**
     *标题图片
     */
    @SerializedName("title_image")
    var titleImage: String? = "",
    /**
     *是否有动画
     */
    @SerializedName("is_effect")
    var hasEffect: Int = 0,
    /**
     *banner类型[1=>A,2=>B,3=>C,4=>D]
     */
    @SerializedName("banner_type")
    var bannerType: Int = 1,
    @SerializedName("amount")
    var amount: String? = "",
    /**
     *点击次数
     */
    @SerializedName("click_count")
    var clickCount: Int = 0,
    /**
     *金豆数量
     */
    @SerializedName("gold_num")
    var goldNum: Float = 0f,
    /**
     *铜豆数量
     */
    @SerializedName("copper_num")
    var copperNum: Float = 0f,
    /**
     *价格类型
     */
    @SerializedName("price_type")
    var priceType: Int = 2,
    /**
     *价格
     */
    @SerializedName("price")
    var price: Int = 0,
) {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var prevClickCount = 0

}
