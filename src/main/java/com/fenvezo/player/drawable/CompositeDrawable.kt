/*
 * Draws a list of ChildImageDrawable layers in list order onto one canvas. Its intrinsic size
 * comes from the public fields its owner sets, not from the children. setChildCallback hands one
 * Drawable.Callback to every child and to itself, so child invalidations reach the same host.
 * reloadChildren lets each child retry a failed load.
 */
package com.fenvezo.player.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class CompositeDrawable : Drawable() {

    /**
     * Later entries paint over earlier ones.
     */
    val children = mutableListOf<ChildImageDrawable>()

    @JvmField
    var intrinsicWidth = 0

    @JvmField
    var intrinsicHeight = 0

    @JvmField
    var level = 1

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val matrix = Matrix()

    /** 1 draws the character as it is, -1 mirrors it; CharacterView scales by it horizontally. */
    var flip = 1

    /**
     * Either 1f or -1f, following flip.
     */
    val horizontalScale: Float
        get() = flip.toFloat()

    private val borderPaint = Paint().apply {
        this.color = Color.argb(50, 255, 0, 0)
    }

    private var scale = 1f

    override fun draw(canvas: Canvas?) {
        if (canvas == null) return
        // The save/restore pair keeps any canvas changes a child makes from leaking to the caller.
        canvas.save()
        for (drawable in children) {
            drawable.draw(canvas)
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        // An unchanged alpha skips the invalidation.
        if (alpha == paint.alpha) return
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Only children already in the list get the callback. Children added later need another call.
     */
    fun setChildCallback(callback: Drawable.Callback) {
        for (child in children) {
            child.callback = callback
        }
        this.callback = callback
    }

    override fun getIntrinsicHeight(): Int {
        return intrinsicHeight
    }

    override fun getIntrinsicWidth(): Int {
        return intrinsicWidth
    }

    override fun setBounds(bounds: Rect?) {
        super.setBounds(bounds)
        invalidateSelf()
    }

    /**
     * Each child decides for itself whether a reload is due.
     */
    fun reloadChildren(context: Context) {
        for (child in children) {
            child.reload(context)
        }
    }
}
