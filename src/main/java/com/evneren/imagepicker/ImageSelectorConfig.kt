package com.evneren.imagepicker

import android.content.Context
import android.widget.ImageView

/**
 * Picker settings read by FolderAdapter and ImageAdapter: the loader that fills thumbnails, and
 * whether folder rows show the count badge.
 */
class ImageSelectorConfig(
    val imageLoader: ImageLoader,
    val showCount: Boolean = false
) {
    interface ImageLoader {
        fun load(context: Context, path: String, imageView: ImageView)
    }
}
