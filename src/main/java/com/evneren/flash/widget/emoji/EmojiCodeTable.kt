/*
 * Maps 51 bracketed codes, "[#01]" through "[#51]", to drawable resources with matching numbers,
 * and builds an array of EmojiItem objects from that map. Both are computed once, when the object
 * is first initialised: the code strings are read while emojiDrawables is built, and emojiItems
 * then walks that map. Each code has the same bracket-delimited shape as the tokens
 * EmojiTextParser hands to its append handler, so such a token can be used directly as a key into
 * emojiDrawables. A lookup of any other string returns null.
 */
package com.evneren.flash.widget.emoji

import com.evneren.flash.R
import com.evneren.flash.widget.emoji.EmojiItem.EmojiIconKind

object EmojiCodeTable {

    /**
     * Each code is read only while emojiDrawables is built, so reassigning one of these vars
     * afterwards would leave the map's keys unchanged. The keys must stay distinct: mapOf keeps
     * the last pair for a repeated key, so a duplicate code would silently drop the earlier
     * drawable.
     */
    private var emojiCode01 = "[#01]"
    private var emojiCode02 = "[#02]"
    private var emojiCode03 = "[#03]"
    private var emojiCode04 = "[#04]"
    private var emojiCode05 = "[#05]"
    private var emojiCode06 = "[#06]"
    private var emojiCode07 = "[#07]"
    private var emojiCode08 = "[#08]"
    private var emojiCode09 = "[#09]"
    private var emojiCode10 = "[#10]"
    private var emojiCode11 = "[#11]"
    private var emojiCode12 = "[#12]"
    private var emojiCode13 = "[#13]"
    private var emojiCode14 = "[#14]"
    private var emojiCode15 = "[#15]"
    private var emojiCode16 = "[#16]"
    private var emojiCode17 = "[#17]"
    private var emojiCode18 = "[#18]"
    private var emojiCode19 = "[#19]"
    private var emojiCode20 = "[#20]"
    private var emojiCode21 = "[#21]"
    private var emojiCode22 = "[#22]"
    private var emojiCode23 = "[#23]"
    private var emojiCode24 = "[#24]"
    private var emojiCode25 = "[#25]"
    private var emojiCode26 = "[#26]"
    private var emojiCode27 = "[#27]"
    private var emojiCode28 = "[#28]"
    private var emojiCode29 = "[#29]"
    private var emojiCode30 = "[#30]"
    private var emojiCode31 = "[#31]"
    private var emojiCode32 = "[#32]"
    private var emojiCode33 = "[#33]"
    private var emojiCode34 = "[#34]"
    private var emojiCode35 = "[#35]"
    private var emojiCode36 = "[#36]"
    private var emojiCode37 = "[#37]"
    private var emojiCode38 = "[#38]"
    private var emojiCode39 = "[#39]"
    private var emojiCode40 = "[#40]"
    private var emojiCode41 = "[#41]"
    private var emojiCode42 = "[#42]"
    private var emojiCode43 = "[#43]"
    private var emojiCode44 = "[#44]"
    private var emojiCode45 = "[#45]"
    private var emojiCode46 = "[#46]"
    private var emojiCode47 = "[#47]"
    private var emojiCode48 = "[#48]"
    private var emojiCode49 = "[#49]"
    private var emojiCode50 = "[#50]"
    private var emojiCode51 = "[#51]"

    @JvmStatic
    val emojiDrawables = mapOf(
        emojiCode01 to R.drawable.emoji_01,
        emojiCode02 to R.drawable.emoji_02,
        emojiCode03 to R.drawable.emoji_03,
        emojiCode04 to R.drawable.emoji_04,
        emojiCode05 to R.drawable.emoji_05,
        emojiCode06 to R.drawable.emoji_06,
        emojiCode07 to R.drawable.emoji_07,
        emojiCode08 to R.drawable.emoji_08,
        emojiCode09 to R.drawable.emoji_09,
        emojiCode10 to R.drawable.emoji_10,
        emojiCode11 to R.drawable.emoji_11,
        emojiCode12 to R.drawable.emoji_12,
        emojiCode13 to R.drawable.emoji_13,
        emojiCode14 to R.drawable.emoji_14,
        emojiCode15 to R.drawable.emoji_15,
        emojiCode16 to R.drawable.emoji_16,
        emojiCode17 to R.drawable.emoji_17,
        emojiCode18 to R.drawable.emoji_18,
        emojiCode19 to R.drawable.emoji_19,
        emojiCode20 to R.drawable.emoji_20,
        emojiCode21 to R.drawable.emoji_21,
        emojiCode22 to R.drawable.emoji_22,
        emojiCode23 to R.drawable.emoji_23,
        emojiCode24 to R.drawable.emoji_24,
        emojiCode25 to R.drawable.emoji_25,
        emojiCode26 to R.drawable.emoji_26,
        emojiCode27 to R.drawable.emoji_27,
        emojiCode28 to R.drawable.emoji_28,
        emojiCode29 to R.drawable.emoji_29,
        emojiCode30 to R.drawable.emoji_30,
        emojiCode31 to R.drawable.emoji_31,
        emojiCode32 to R.drawable.emoji_32,
        emojiCode33 to R.drawable.emoji_33,
        emojiCode34 to R.drawable.emoji_34,
        emojiCode35 to R.drawable.emoji_35,
        emojiCode36 to R.drawable.emoji_36,
        emojiCode37 to R.drawable.emoji_37,
        emojiCode38 to R.drawable.emoji_38,
        emojiCode39 to R.drawable.emoji_39,
        emojiCode40 to R.drawable.emoji_40,
        emojiCode41 to R.drawable.emoji_41,
        emojiCode42 to R.drawable.emoji_42,
        emojiCode43 to R.drawable.emoji_43,
        emojiCode44 to R.drawable.emoji_44,
        emojiCode45 to R.drawable.emoji_45,
        emojiCode46 to R.drawable.emoji_46,
        emojiCode47 to R.drawable.emoji_47,
        emojiCode48 to R.drawable.emoji_48,
        emojiCode49 to R.drawable.emoji_49,
        emojiCode50 to R.drawable.emoji_50,
        emojiCode51 to R.drawable.emoji_51
    )

    /**
     * Each map entry becomes an EmojiItem with the drawable id first and the code text second, all
     * of kind NORMAL. They follow the map's order, so index 0 holds [#01] and index 50 holds
     * [#51].
     */
    private val emojiItems = emojiDrawables.map {
        EmojiItem(it.value, it.key, EmojiIconKind.NORMAL)
    }.toTypedArray()
}
