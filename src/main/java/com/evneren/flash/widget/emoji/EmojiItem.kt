package com.evneren.flash.widget.emoji

/**
 * One emoji in the selector: a built-in one (icon is its drawable id, text its code) or one from a
 * downloaded package (icon 0; id, packageId and image describe it, as in model.EmojiIcon).
 */
class EmojiItem(
    val icon: Int,
    val emojiText: String,
    val kind: EmojiIconKind
) {
    var id: Int = 0
    var packageId: Int = 0
    var image: String? = null
    var name: String? = null

    /**
     * The emoji's id, under the name some trackers report it by.
     */
    val key: Int
        get() = id

    enum class EmojiIconKind {
        NORMAL,
        DYNAMIC,
        BIG_EXPRESSION
    }
}
