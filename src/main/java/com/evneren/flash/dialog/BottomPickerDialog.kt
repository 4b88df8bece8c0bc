/*
 * Bottom sheet with confirm and cancel buttons and one slot for a subclass-provided view. Confirm
 * invokes onConfirm with the dialog and then dismisses it. Cancel calls cancel(). Swipe-to-hide is
 * disabled.
 */
package com.evneren.flash.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R

open class BottomPickerDialog(context: Context) : BottomSheetDialog(context) {
    var onConfirm: ((dialog: BottomPickerDialog) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_bottom_picker)

        findViewById<TextView>(R.id.btnConfirm)!!.setOnClickListener {
            // onConfirm runs before dismiss, so it can still read the dialog's views.
            onConfirm?.invoke(this)
            dismiss()
        }
        findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener {
            cancel()
        }

        val bottomSheetInternal = delegate.findViewById<View>(com.evneren.flash.R.id.design_bottom_sheet)
        if (bottomSheetInternal != null) {
            val behavior = BottomSheetBehavior.from(bottomSheetInternal)
            behavior.isHideable = false
        }
    }

    /**
     * Keeps the child at index 0 and removes only the child at index 1. With two children, the old
     * custom view is replaced. With one child, the new view is simply appended. It is added at the
     * end of the layout and fills it.
     */
    protected fun setCustomView(view: View) {
        if (findViewById<LinearLayout>(R.id.dialog_view)!!.childCount > 1) {
            findViewById<LinearLayout>(R.id.dialog_view)!!.removeViewAt(1)
        }
        findViewById<LinearLayout>(R.id.dialog_view)!!.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
