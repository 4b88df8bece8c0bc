/*
 * Shared MediaStore query settings: column projections for images and videos (videos add
 * duration), newest-first sort orders by date added, and default label strings.
 */
package com.evneren.flash.utils

import android.provider.MediaStore

val imageProjection = arrayOf(MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT)

val videoProjection = arrayOf(MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.MIME_TYPE,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.WIDTH,
        MediaStore.Video.Media.HEIGHT,
        MediaStore.Video.Media.DURATION)

val imageSortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"

val videoSortOrder = "${MediaStore.Video.Media.DATE_ADDED} DESC"

/**
 * These labels are declared var, so any code can reassign them at runtime.
 */
var allImageLabel = "All image"

var allVideoLabel = "All video"

var allLabel = "All"
