/*
 * On dialog dismiss, shows the feedDrawBottom layout again and removes the comment dialog's
 * dismiss listener.
 */
package com.evneren.flash.ui.read

import android.content.DialogInterface
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evneren.flash.R

internal class DialogDismissListener(private val fragment: ReadFragment) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        fragment.view?.findViewById<ConstraintLayout?>(R.id.feedDrawBottom)?.run {
            visibility = View.VISIBLE
        }
        // So this runs once per registration on that dialog.
        fragment.commentDialog?.setOnDismissListener(null)
    }
}
