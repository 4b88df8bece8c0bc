/*
 * Full-screen black overlay that previews one media item and lets the user select it. It starts
 * hidden, and callers set previewItem and make it visible. hidePreview fades it out, stops any
 * video, and frees the video view and the image. The select and next buttons both report through
 * onCheckChangeListener, and showNextButton decides which of the two is shown. Taps on the
 * background or on the close button hide it.
 */
package com.evneren.flash.ui.creation.gallery

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import cn.almenex.common.widget.photoview.PhotoView
import com.evneren.flash.R
import com.evneren.flash.utils.Gallery.MediaItem
import com.evneren.flash.utils.analytics.BiRules
import com.pili.pldroid.player.widget.PLVideoTextureView

class GalleryPreviewView : FrameLayout {

    /**
     * Internal so other code in the module can set it; hiding and detaching stop it and drop the
     * reference.
     */
    internal var videoView : PLVideoTextureView? = null

    var previewItem: MediaItem? = null
    var isPlaying : Boolean = false
    var isVideoPrepared : Boolean = false
    var onCheckChangeListener : ((MediaItem, Boolean)-> Unit)? = null
    var tabType = ""

    /**选择按钮模式，还是选中切换选中状态**/
    var showNextButton = false
        set(show) {
            field = show
            findViewById<TextView>(R.id.nextButton)?.isVisible = show
            findViewById<TextView>(R.id.selectBtn)?.isVisible = !show
        }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.gallery_preview_layout, this)
        findViewById<TextView>(R.id.selectBtn).setOnClickListener {
            previewItem?.let {mediaItem ->
                it.isSelected = !it.isSelected
                onCheckChangeListener?.invoke(mediaItem, it.isSelected)
            }
        }
        findViewById<TextView>(R.id.nextButton).setOnClickListener {
           previewItem?.let {
               // Next always reports the item as selected and toggles nothing.
               onCheckChangeListener?.invoke(it, true)
           }
        }
        if (!isInEditMode) {
            visibility = View.GONE
        }
        setBackgroundColor(0xff000000.toInt())
        findViewById<ImageView>(R.id.closePreviewBtn).setOnClickListener {
            hidePreview()
            BiRules.trackEvent("click,preview,return,402", tabType)
        }
        setOnClickListener(PreviewCloseClickListener(this))
        findViewById<TextView>(R.id.nextButton)?.isVisible = showNextButton
        findViewById<TextView>(R.id.selectBtn)?.isVisible = !showNextButton
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        videoView?.let {
            it.stopPlayback()
        }
        videoView = null
        // Cancelling keeps a pending fade's end action from running after detach, since end
        // actions run only when the animation completes normally.
        animate()?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Returns true only when the preview was visible and the fade started. Alpha is left at 0, so
     * showing the preview again needs the alpha reset.
     */
    fun hidePreview() : Boolean {
        videoView?.let {
            it.stopPlayback()
        }
        isPlaying = false
        if (visibility == View.VISIBLE) {
            animate()
                .alpha(0f)
                .withEndAction {
                    // 绘制状态
                    visibility = View.GONE
                    // 释放视频控件
                    videoView?.let {
                        it.setVideoPath(null)
                        it.visibility = View.GONE
                        removeView(it)
                        videoView = null
                    }
                    findViewById<PhotoView>(R.id.previewImageView)?.isVisible = false
                    findViewById<PhotoView>(R.id.previewImageView)?.setImageResource(0)
                }
                .start()
            return true
        }
        return false
    }

    private class PreviewCloseClickListener(val preview : GalleryPreviewView) : View.OnClickListener{
        override fun onClick(v: View?) {
            preview.hidePreview()
        }
    }
}
