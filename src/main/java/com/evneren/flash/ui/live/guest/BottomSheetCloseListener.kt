/*
 * Click listener that dismisses the bottom sheet dialog it was built with; it serves as a close
 * button handler.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class BottomSheetCloseListener(
    private val dialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
