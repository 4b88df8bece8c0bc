/*
 * Until a bitmap arrives, fills the bounds with paint2, whose colour value is 0. After that it
 * draws as ImageDrawable does. Empty bounds draw nothing.
 */
package com.fenvezo.player.drawable

import android.graphics.Canvas
import android.graphics.Paint

class PlaceholderDrawable : ImageDrawable() {

    val paint2 = Paint().apply {
        this.color = 0x00000000
    }

    override fun draw(canvas: Canvas?) {
        if (canvas == null) return
        if (bounds.isEmpty) return
        if (this.bitmap == null) {
            canvas.drawRect(bounds, paint2)
        } else {
            super.draw(canvas)
        }
    }

}
