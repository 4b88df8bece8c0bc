/*
 * Two animator callbacks for ImageNumDrawable that turn interpolated progress into the alpha and
 * scale of the incoming and outgoing number. Both cross-fade the new paint from 0 to 255 while the
 * old paint takes the remainder, and both scale about the intrinsic centre.
 */
package com.evneren.flash.widget

import android.graphics.Matrix
import android.graphics.Paint

val zoomIn: (ImageNumDrawable, Float, Matrix, Paint, Matrix, Paint) -> Unit =
    { drawable, reInterpolation, matrix, paint, oldMatrix, oldPaint ->
        paint.alpha = (255 * reInterpolation).toInt()
        oldPaint.alpha = 255 - paint.alpha
        val newValue = reInterpolation
        val oldValue = reInterpolation + 1
        matrix.setScale(
            newValue,
            newValue,
            drawable.intrinsicWidth / 2f,
            drawable.intrinsicHeight / 2f
        )
        oldMatrix.setScale(
            oldValue,
            oldValue,
            drawable.intrinsicWidth / 2f,
            drawable.intrinsicHeight / 2f
        )
    }

val zoomOut: (ImageNumDrawable, Float, Matrix, Paint, Matrix, Paint) -> Unit =
    { drawable, reInterpolation, matrix, paint, oldMatrix, oldPaint ->
    paint.alpha = (255 * reInterpolation).toInt()
    oldPaint.alpha = 255 - paint.alpha
    val newValue = 2 - reInterpolation
    val oldValue = 1 - reInterpolation
    matrix.setScale(
        newValue,
        newValue,
        drawable.intrinsicWidth / 2f,
        drawable.intrinsicHeight / 2f
    )
    oldMatrix.setScale(
        oldValue,
        oldValue,
        drawable.intrinsicWidth / 2f,
        drawable.intrinsicHeight / 2f
    )
}
