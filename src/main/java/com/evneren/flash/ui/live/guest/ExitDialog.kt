/*
 * Shows the exit layout as a styled dialog whose exit and follow buttons each run their optional
 * callback and then dismiss the dialog.
 */
package com.evneren.flash.ui.live.guest

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.evneren.flash.R

class ExitDialog(context: Context):Dialog(context,R.style.DialogStyle) {

    var followCallback:(()->Unit)? = null
    var exitCallback:(()->Unit)? = null

    init {
        setContentView(R.layout.dialog_live_exit)
    }

    /**
     * Callbacks are read at click time, so assigning them after construction still works.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.btnExit).setOnClickListener {
            exitCallback?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.btnFollow).setOnClickListener {
            followCallback?.invoke()
            dismiss()
        }
    }


}
