/*
 * A bottom picker dialog that wraps a three-wheel year/month/day picker and exchanges dates as
 * yyyy-MM-dd strings through the shared DateFormats.FORMATTER. The constructor styles the wheels
 * and selects today by formatting the current time and passing it through setDate. setDate turns a
 * string into the year, month and day selections. getDate reads the picker's current date back
 * into the same string form, so its result can be handed straight to setDate.
 */
package com.evneren.flash.dialog

import android.content.Context
import android.util.TypedValue
import android.view.View
import com.aigestudio.wheelpicker.WheelPicker
import com.aigestudio.wheelpicker.widgets.WheelDatePicker
import com.evneren.flash.R
import java.util.Calendar

class DatePickerView(context: Context): BottomPickerDialog(context) {
    /**
     * Passed to setCustomView, so this picker is the dialog's whole content.
     */
    val datePicker: WheelDatePicker = WheelDatePicker(context)

    init {
        setCustomView(datePicker)
        val selectedTextColor = context.resources.getColor(R.color.text_primary)
        datePicker.selectedItemTextColor = selectedTextColor
        val textSize = context.resources.getDimensionPixelSize(R.dimen.wheel_item_text_size)
        datePicker.itemTextSize = textSize
        // Today is formatted to text and then parsed back by setDate, so the constructor and
        // callers share one path into the wheels.
        val time = DateFormats.FORMATTER.format(System.currentTimeMillis())
        setDate(time)


        // The labels get the selected color and the item text size, even though the lines below
        // set them to GONE.
        datePicker.textViewYear.setTextColor(selectedTextColor)
        datePicker.textViewMonth.setTextColor(selectedTextColor)
        datePicker.textViewDay.setTextColor(selectedTextColor)

        val fontSize = textSize.toFloat()
        datePicker.textViewYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        datePicker.textViewMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        datePicker.textViewDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

        // hide the three label views and give each wheel its data formatter
        datePicker.textViewYear.visibility = View.GONE
        datePicker.textViewMonth.visibility = View.GONE
        datePicker.textViewDay.visibility = View.GONE
        datePicker.wheelYearPicker.setDataFormatter(datePicker.yearFormatter)
        datePicker.wheelMonthPicker.setDataFormatter(datePicker.monthFormatter)
        datePicker.wheelDayPicker.setDataFormatter(datePicker.dayFormatter)

        // Only the indicator is styled per wheel, and all three wheels get the same color.
        applyWheelStyle(datePicker.wheelDayPicker)
        applyWheelStyle(datePicker.wheelMonthPicker)
        applyWheelStyle(datePicker.wheelYearPicker)
    }

    private fun applyWheelStyle(wheelPicker: WheelPicker) {
        wheelPicker.setIndicator(true)
        wheelPicker.indicatorColor = context.resources.getColor(R.color.wheel_picker_divider)
        wheelPicker.setIndicator(true)
    }

    /**
     * A null or blank string selects the current date. Otherwise the text is parsed as yyyy-MM-dd;
     * SimpleDateFormat.parse throws ParseException when the text does not start with that pattern.
     */
    fun setDate(time: String?) {
        val calendar = Calendar.getInstance()
        if (time.isNullOrBlank()) {
            calendar.timeInMillis = System.currentTimeMillis()
        } else {
            val formatter = DateFormats.FORMATTER
            val date = formatter.parse(time) ?: return
            calendar.time = date
        }
        datePicker.setSelectedYear(calendar.get(Calendar.YEAR))
        // Calendar months start at 0, the picker's months at 1
        datePicker.setSelectedMonth(calendar.get(Calendar.MONTH) + 1)
        datePicker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Returns null when the picker reports no current date. Otherwise it returns the same
     * yyyy-MM-dd form that setDate accepts.
     */
    fun getDate(): String? {
        val formatter = DateFormats.FORMATTER
        val date = datePicker.currentDate ?: return null
        return formatter.format(date)
    }
}
