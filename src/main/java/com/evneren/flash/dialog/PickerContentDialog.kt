/*
 * Picker dialog whose body is an AddressPickerView, built with the dialog and installed through
 * setCustomView.
 */
package com.evneren.flash.dialog

import android.content.Context
import com.evneren.flash.widget.AddressPickerView

class PickerContentDialog(context: Context) : BottomPickerDialog(context) {
    /**
     * The rename avoids a JVM signature clash with the contentView property's own getter.
     */
    @JvmName("contentViewOf")
    fun getContentView(): AddressPickerView {
        return contentView
    }

    /**
     * Declared before the init block so it is already built when setCustomView receives it.
     */
    val contentView: AddressPickerView = AddressPickerView(context)

    init {
        setCustomView(contentView)
    }
}
