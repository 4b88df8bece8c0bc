/*
 * Scales a RectF in place about its own center, reusing one shared Matrix.
 */
package com.fenvezo.player.util

import android.graphics.Matrix
import android.graphics.RectF

private val scaleMatrix = Matrix()

fun RectF.scale(sx: Float, sy: Float) {
    scaleMatrix.setScale(sx, sy, centerX(), centerY())
    scaleMatrix.mapRect(this)
}
