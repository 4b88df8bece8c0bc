/*
 * When a dialog is dismissed, shows feedDrawBottom again and clears the commentSendDialog's
 * dismiss listener. The restore therefore runs only once per registration.
 */
package com.evneren.flash.ui.read.old

import android.content.DialogInterface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evneren.flash.R

class FeedDismissListener(val fragment: OldReadFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.view?.findViewById<ConstraintLayout>(R.id.feedDrawBottom)?.visibility = View.VISIBLE
        fragment.commentSendDialog.setOnDismissListener(null)
    }
}
