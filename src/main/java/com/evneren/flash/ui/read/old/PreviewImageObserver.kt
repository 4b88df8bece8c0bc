/*
 * Fades the preview image out for a null or blank URL; otherwise it shows the image, fades it in
 * and loads the URL with Glide.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evneren.flash.R

/**
 * 预览图片监听器
 * 处理预览图片显示/隐藏状态
 */
internal class PreviewImageObserver(private val fragment: OldReadFragment) : Observer<String?> {

    override fun onChanged(value: String?) {
        if (value.isNullOrBlank()) {
            // The view becomes GONE only after the fade to alpha 0 ends, through
            // PreviewHideRunnable.
            fragment.requireView().findViewById<ImageView>(R.id.previewImageView).animate().alpha(0F)
                .withEndAction(PreviewHideRunnable(fragment)).start()
        } else {
            // Visibility is restored first, because an earlier hide leaves the view GONE at alpha
            // 0.
            fragment.requireView().findViewById<ImageView>(R.id.previewImageView).visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.previewImageView).animate().alpha(1F).start()
            Glide.with(fragment).load(value).into(fragment.requireView().findViewById<ImageView>(R.id.previewImageView))
        }
    }
}
