/*
 * Cubic easing curves mapping elapsed time to progress from 0 toward change over duration.
 */
package com.evneren.imagepicker.imagecrop.easing

class CubicEasing : Easing {

    override fun easeOut(time: Double, change: Double, duration: Double): Double {
        // Example: time = duration/2 gives timeDiff -0.5, so the result is 0.875 × change.
        val timeDiff = time / duration - 1
        return change * (timeDiff * timeDiff * timeDiff + 1) + 0
    }

    override fun easeInOut(time: Double, change: Double, duration: Double): Double {
        // rate runs 0..2; the halves meet at rate 1, both giving change/2.
        val rate = time / (duration / 2)
        return if (rate < 1) {
            change / 2 * rate * rate * rate + 0
        } else {
            val timeDiff = rate - 2
            change / 2 * (timeDiff * timeDiff * timeDiff + 2) + 0
        }
    }
}
