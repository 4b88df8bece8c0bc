/*
 * Holds one group of emoji items together with its display name, kind and icon URL. Equality and
 * hashing cover all five fields, including the private icon and iconUrl. Two groups with the same
 * items but different URLs are therefore not equal.
 */
package com.evneren.flash.widget.emoji

/**
 * <pre>
 * 说明：表情分类组实体
 * </pre>
 *
 */
class EmoticonGroupEntity {

    private var icon = 0

    var name: String?

    var emojiconList: List<EmojiItem>

    var type: EmojiItem.EmojiIconKind? = null

    //emoji图标 网络url
    private var iconUrl: String? = null

    /**
     * 表情分类组
     * @param emojiconList 要展示的List<EmojiItem>
     */
    constructor(
        emojiconList: List<EmojiItem>,
        name: String?,
        type: EmojiItem.EmojiIconKind?,
        iconUrl: String?
    ) {
        this.emojiconList = emojiconList
        this.name = name
        this.type = type
        this.iconUrl = iconUrl
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmoticonGroupEntity) return false

        if (icon != other.icon) return false
        // List equality compares element by element in order, so the same items in a different
        // order make the groups unequal.
        if (emojiconList != other.emojiconList) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (iconUrl != other.iconUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields as equals with the multiplier 31, and a null field contributes
        // 0.
        var result = icon.hashCode()
        result = 31 * result + emojiconList.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EaseEmoticonGroupEntity(icon=$icon, emojiconList=$emojiconList, name=$name, type=$type, iconUrl=$iconUrl)"
    }


}
