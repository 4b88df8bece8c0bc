/*
 * Fits the image view to the image's aspect ratio and loads a sized thumbnail into it, while
 * switching the state view between loading, error and ready. The root layout is measured at full
 * screen size first, so the image view has measured dimensions to work with. Its box is then
 * compared with data.maxHeight over data.maxWidth to decide the side margins and the requested
 * size.
 */
package com.evneren.flash.ui.read.shareimage

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.widget.GlobalStateView

internal class ShareImageLayoutObserver<T>(private val activity: ShareImageActivity) : Observer<T> {
    override fun onChanged(data: T) {
        // Only ImageData is accepted; any other value throws ClassCastException.
        data as ImageData
        val displayMetrics = activity.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        val rootLayout = activity.findViewById<LinearLayout>(R.id.rootLayout)
        // Measuring at exactly screen size gives imageView real measured sizes even before the
        // first layout pass.
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY))

        val buttonLayoutHorizontalMargin = (displayMetrics.density * 20).toInt()

        // 图片的图片特殊处理（自适应）
        val imageView = activity.findViewById<ImageView>(R.id.imageView)
        // The available width leaves a 20dp margin on each side.
        val availableImageWidth = imageView.measuredWidth - buttonLayoutHorizontalMargin * 2
        var availableImageHeight = imageView.measuredHeight
        var reqWidth = availableImageWidth
        var reqHeight = availableImageHeight
        val layoutRatio = availableImageHeight.toFloat() / availableImageWidth
        val imageRatio = data.maxHeight.toFloat() / data.maxWidth
        val marginParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
        // Example at density 2: the margin is 40, so a 1080×1200 view gives a 1000×1200 box with
        // ratio 1.2. A 1000×500 image has ratio 0.5, which takes this branch: no margins and a
        // request of 1080×540. A taller image keeps the margins and requests the whole box.
        if (layoutRatio > imageRatio) {
            // 可用高度偏高
            marginParams.leftMargin = 0
            marginParams.rightMargin = 0
            reqWidth = imageView.measuredWidth
            availableImageHeight = (reqWidth.toFloat() * data.maxHeight / data.maxWidth).toInt()
            reqHeight = availableImageHeight
        } else {
            // 可用宽度偏宽
            marginParams.leftMargin = buttonLayoutHorizontalMargin
            marginParams.rightMargin = buttonLayoutHorizontalMargin
        }

        val globalStateView = activity.findViewById<GlobalStateView>(R.id.globalStateView)
        globalStateView.showLoading()

        // Needed so the changed margins take effect.
        imageView.requestLayout()
        Glide.with(activity)
            .load(with(ResourceLoader) { data.url.thumbnailUrl(reqWidth, reqHeight) })
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    globalStateView.showError()
                    // Returning false leaves the failure to Glide's normal handling.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    globalStateView.setState(0)
                    // Returning false lets Glide put the drawable into imageView.
                    return false
                }
            }).into(imageView)
    }
}
