/*
 * Shared live colors; translucentWhite is white at alpha 153 of 255.
 */
package com.evneren.flash.ui.live.common

import android.graphics.Color

object LiveColors {
    val translucentWhite = Color.argb(153, 255, 255, 255)
}
