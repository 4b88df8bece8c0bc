package com.evneren.flash.widget.emoji

/**
 * Emoji图标-显示Model
 * 用在Glide加载图片时, 作为model参数传入
 */
class EmojiTextModel(val text: String)
