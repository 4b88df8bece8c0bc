/*
 * Easing curves returning progress toward change at time within duration.
 */
package com.evneren.imagepicker.imagecrop.easing

interface Easing {
    fun easeOut(time: Double, change: Double, duration: Double): Double
    fun easeInOut(time: Double, change: Double, duration: Double): Double
}
