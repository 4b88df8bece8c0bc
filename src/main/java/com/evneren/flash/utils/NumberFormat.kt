/*
 * Formats numbers for display: values below 10000 as plain text, larger ones divided by 10000,
 * truncated rather than rounded to the given decimals, and suffixed with w.
 */
package com.evneren.flash.utils

import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

fun Int.formatCount(): String {
    if (this < 10000) {
        return toString()
    }
    return "%.1f".format((this / 10000f * 10).toInt() / 10f) + "w"
}

fun Float.formatFloat(digits: Int = 2, wanDigits: Int = 1): String {
    if (this < 10000f) {
        if (this == ceil(this)) {
            return roundToInt().toString()
        }
        val zeroStr = "0".repeat(digits)
        val result = toString() + zeroStr
        val dotIndex = result.indexOf(".")
        if (digits == 0) {
            return result.substring(0, dotIndex)
        }
        // Example: 2.5 with digits 2 becomes "2.500" and is cut to "2.50"; 3.14159 is cut to
        // "3.14".
        return result.substring(0, dotIndex + min(result.length - dotIndex - 1, digits) + 1)
    }
    val scale = 10.0.pow(wanDigits).toInt().toFloat()
    return "%.${wanDigits}f".format((this / 10000f * scale).toInt() / scale) + "w"
}
