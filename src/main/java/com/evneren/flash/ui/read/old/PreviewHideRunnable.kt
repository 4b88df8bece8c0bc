/*
 * Runs as the end action of the preview fade-out and sets the image GONE, doing nothing if the
 * fragment's view is gone.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.widget.ImageView
import com.evneren.flash.R

/**
 * 预览图片隐藏Runnable
 * 隐藏预览图片
 */
internal class PreviewHideRunnable(private val fragment: OldReadFragment) : Runnable {

    override fun run() {
        fragment.view?.findViewById<ImageView>(R.id.previewImageView)?.visibility = View.GONE
    }
}
