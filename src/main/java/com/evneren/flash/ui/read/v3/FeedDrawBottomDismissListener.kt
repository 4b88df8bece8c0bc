/*
 * On dialog dismissal, shows the feedDrawBottom layout again if the fragment still has a view,
 * then clears the comment dialog's dismiss listener.
 */
package com.evneren.flash.ui.read.v3

import android.content.DialogInterface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evneren.flash.R

internal class FeedDrawBottomDismissListener(
    private val readFragment: ReadFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        readFragment.view?.findViewById<ConstraintLayout>(R.id.feedDrawBottom)
            ?.visibility = View.VISIBLE
        // After this, later dismissals of the comment dialog do nothing here until a listener is
        // set again.
        readFragment.getCommentDialog()?.setOnDismissListener(null)
    }
}
