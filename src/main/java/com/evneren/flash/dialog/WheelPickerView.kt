/*
 * A bottom picker dialog that shows a list as a single curved wheel with a selection indicator.
 * The constructor styles the wheel and loads the data. setSelectedPosition clamps the requested
 * index to the list's range before passing it to the wheel.
 */
package com.evneren.flash.dialog

import android.content.Context
import com.aigestudio.wheelpicker.WheelPicker
import com.evneren.flash.R

class WheelPickerView<T>(
    context: Context,
    data: List<T>
): BottomPickerDialog(context) {

    /**
     * Kept so setSelectedPosition can bound the index by the list's size.
     */
    private var items: List<T> = data
    val wheelPicker = WheelPicker(context)

    init {
        setCustomView(wheelPicker)
        wheelPicker.selectedItemTextColor = context.resources.getColor(R.color.text_primary)
        // 20 dp converted to pixels, for example 60 px at density 3.0.
        wheelPicker.itemTextSize = (20 * context.resources.displayMetrics.density).toInt()
        wheelPicker.isCurved = true
        wheelPicker.setIndicator(true)
        wheelPicker.indicatorColor = context.resources.getColor(R.color.wheel_picker_divider)
        wheelPicker.data = items
    }

    /**
     * With five items, 7 becomes 4 and -2 becomes 0. With an empty list, coerceAtMost(-1) yields
     * -1 and the max then yields 0.
     */
    fun setSelectedPosition(position: Int) {
        // Negative positions become 0. The upper bound is the last index.
        wheelPicker.selectedItemPosition = Math.max(0, position.coerceAtMost(items.size - 1))
    }
}
