/*
 * Called once an emoji image has loaded, with its span's tag.
 */
package com.evneren.flash.widget.emoji

/**
 * 表情完成后刷新ui
 */
interface RefreshCallback {
    fun refresh(tag: Any?)
}
