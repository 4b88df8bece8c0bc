/*
 * Enumerates voice effects, each carrying a pitch value; NONE carries zero.
 */
package com.evneren.flash.ui.creation.editor

// 音频效果设置
enum class VoiceEffect(val pitch: Float) {
    NONE(0f), LORY(8f), FUNNY(12f), WOMAN(5f), MAN(-5f),
    FAT_MAN(-10f)
}
