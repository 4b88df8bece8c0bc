// Stand-in for GlideWebpDecoder (com.github.zjupure:webpdecoder): the animated WebP drawable. No decoder is
// registered, so Glide never makes one; the type only names the optional transform.
package com.bumptech.glide.integration.webp.decoder

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class WebpDrawable : Drawable() {
    override fun draw(canvas: Canvas) {}
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
