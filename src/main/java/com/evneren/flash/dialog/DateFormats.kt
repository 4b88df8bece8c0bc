/*
 * Holds the single yyyy-MM-dd formatter that DatePickerView uses for both parsing and formatting.
 */
package com.evneren.flash.dialog

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {
    val FORMATTER = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
}
