/*
 * Draws text wrapped to the bounds width with a StaticLayout. The layout is built lazily and
 * dropped when the text, length limit, size, typeface or width changes. It also takes a font file
 * as a TargetCallback: a readable file becomes the typeface. Intrinsic size comes from the built
 * layout, so it is 0 while the bounds have no positive width.
 */
package com.fenvezo.player.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.fenvezo.player.util.TargetCallback
import java.io.File

class TextDrawable : Drawable(), TargetCallback<File> {

    override fun onLoadFailed() {
        super.onLoadFailed()
    }

    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private var layout: Layout? = null

    /**
     * Only a width change drops the layout. Height and position changes just move the drawing
     * origin.
     */
    private var lastBoundsWidth = 0

    /**
     * -1 means no limit, 0 draws nothing, and a positive value cuts the text to that many
     * characters.
     */
    private var maxLength = -1

    var text: CharSequence = ""
        set(value) {
            field = value
            layout = null
        }

    override fun onLoaded(resource: File) {
        try {
            val typeface = Typeface.createFromFile(resource)
            setTypeface(typeface)
        } catch (e: Exception) {
            // keep the current typeface when the font file cannot be read
        }
    }

    /**
     * Clamped against the current text. For "hello", 9 becomes 5 and -3 becomes -1. Setting text
     * later does not re-clamp the stored value.
     */
    fun setMaxLength(length: Int) {
        var l = length
        if (l > text.length) {
            l = text.length
        } else if (l < 0) {
            l = -1
        }
        if (this.maxLength == l) return
        this.maxLength = l
        layout = null
    }

    fun setTextSize(size: Float) {
        textPaint.textSize = size
        layout = null
        invalidateSelf()
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
        invalidateSelf()
    }

    fun setTypeface(typeface: Typeface?) {
        // An unchanged typeface keeps the layout.
        if (typeface == textPaint.typeface) return
        textPaint.typeface = typeface
        layout = null
        invalidateSelf()
    }

    private fun buildLayout() {
        if (text.isEmpty() || bounds.width() <= 0 || maxLength == 0) {
            layout = null
            return
        }
        var max = maxLength
        // Clamped again because the text may have shrunk since setMaxLength.
        if (max > text.length || max < 0) {
            max = text.length
        }
        // Both branches wrap at the bounds width with normal alignment, no padding, and no extra
        // line spacing.
        layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(text, 0, max, textPaint, bounds.width())
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).build()
        } else {
            StaticLayout(text, 0, max, textPaint, bounds.width(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        }
    }

    override fun draw(canvas: Canvas?) {
        if (canvas == null) return
        if (maxLength == 0) return
        if (bounds.isEmpty || text.isEmpty()) return
        // Built on the first draw after any change that dropped it.
        if (layout == null) {
            buildLayout()
        }
        canvas.save()
        // The layout draws from (0,0), so the canvas is moved to the bounds corner.
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        layout?.draw(canvas)
        canvas.restore()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Does not invalidate. The new alpha shows at the next draw.
     */
    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        if (bounds == null) return
        if (lastBoundsWidth != bounds.width()) {
            lastBoundsWidth = bounds.width()
            layout = null
        }
    }

    override fun getIntrinsicHeight(): Int {
        if (layout == null) {
            buildLayout()
        }
        return layout?.height ?: 0
    }

    override fun getIntrinsicWidth(): Int {
        if (layout == null) {
            buildLayout()
        }
        // A StaticLayout's width is the width it was built with, so this equals the bounds width,
        // or 0 when no layout can be built.
        return layout?.width ?: 0
    }

}
