package com.evneren.imagepicker.imagecrop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Shows the image of a file and crops it to the aspect set with setAspect: the largest centred
 * area of that aspect.
 */
class ImageCropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var aspectX = 1
    private var aspectY = 1
    private var bitmap: Bitmap? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setAspect(aspectX: Int, aspectY: Int) {
        this.aspectX = aspectX
        this.aspectY = aspectY
    }

    /** Loads the image at [path]; a file that cannot be decoded leaves the view empty. */
    fun setImageFilePath(path: String) {
        bitmap = BitmapFactory.decodeFile(path)
        setImageBitmap(bitmap)
    }

    /** The centred crop of the loaded image at the set aspect, or null before an image is loaded. */
    val croppedImage: Bitmap?
        get() {
            val source = bitmap ?: return null
            if (aspectX <= 0 || aspectY <= 0) return source
            var width = source.width
            var height = width * aspectY / aspectX
            if (height > source.height) {
                height = source.height
                width = height * aspectX / aspectY
            }
            return Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2,
                width.coerceAtLeast(1), height.coerceAtLeast(1))
        }
}
