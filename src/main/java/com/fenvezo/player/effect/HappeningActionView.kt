/*
 * Shows a centred bitmap behind a 750 × 1334 FlashContainer that is scaled to cover the view and
 * driven by the play time. The image source, width and height are set separately, and each size
 * setter puts the drawable bounds at the origin. dispatchDraw centres the image and then draws the
 * children on top of it.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.FrameLayout
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.flash.view.FlashContainer
import com.fenvezo.player.drawable.ImageDrawable
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.util.ResourceLoader

class HappeningActionView(context: Context) : ActionView(context) {

    private val imageDrawable = ImageDrawable()

    private var imageSrc: String? = null
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    val flashGroupView = FlashContainer(context)

    init {
        // The callback lets the drawable's invalidations reach this view, and verifyDrawable
        // accepts them.
        imageDrawable.callback = this

        addView(flashGroupView, 750, 1334)
        (flashGroupView.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.gravity = Gravity.CENTER
        }
    }

    override val actionType: ActionType get() {
        return ActionType.Happening
    }

    fun getImageSrc(): String? {
        return imageSrc
    }

    fun setImageSrc(src: String?) {
        imageSrc = src
        // A blank or null source clears the bitmap instead of loading one.
        if (!src.isNullOrBlank()) {
            ResourceLoader.loadBitmap(context, src, imageDrawable)
        } else {
            imageDrawable.bitmap = null
        }
    }

    fun getImageWidth(): Int {
        return imageWidth
    }

    fun setImageWidth(width: Int) {
        imageWidth = width
        // Bounds stay at the origin with the current height; centring happens in dispatchDraw.
        imageDrawable.setBounds(0, 0, width, imageHeight)
    }

    fun getImageHeight(): Int {
        return imageHeight
    }

    fun setImageHeight(height: Int) {
        imageHeight = height
        imageDrawable.setBounds(0, 0, imageWidth, height)
    }

    override fun verifyDrawable(who: Drawable?): Boolean {
        return super.verifyDrawable(who) || imageDrawable == who
    }

    override fun dispatchDraw(canvas: Canvas?) {
        if (null == canvas) return
        canvas.save()
        // Example: a 1080 × 1920 view with a 750 × 1000 image translates by (165, 460).
        canvas.translate((width - imageWidth) / 2f, (height - imageHeight) / 2f)
        imageDrawable.draw(canvas)
        canvas.restore()
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The larger ratio makes the container cover the view: 1080 × 1920 gives max(1.44, 1.439)
        // = 1.44, so it can overflow one axis while staying centred.
        val scale = Math.max(width / 750f, height / 1334f)
        flashGroupView.scaleX = scale
        flashGroupView.scaleY = scale
    }

    override fun onTimeChanged(time: Long) {
        super.onTimeChanged(time)

        flashGroupView.currentPlayTime = time
        // Reloaded on every tick along with the flash time.
        imageDrawable.reload(context)
    }
}
