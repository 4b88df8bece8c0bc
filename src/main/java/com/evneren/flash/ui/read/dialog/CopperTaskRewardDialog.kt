/*
 * A centered, full-width reward dialog that shows a copper amount and has close, confirm and
 * open-task buttons. Each button calls its optional callback and then closes the dialog. The
 * amount can be set before or after the dialog is created: the setter updates the view if one
 * exists, and onContentChanged applies the stored text once the layout is set.
 */
package com.evneren.flash.ui.read.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.evneren.flash.R

class CopperTaskRewardDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    var onOpenTaskClick: ((View) -> Unit)? = null
    var onCloseClick: ((View) -> Unit)? = null
    var onConfirmClick: ((View) -> Unit)? = null

    var copperText: CharSequence = ""
        set(value) {
            field = value
            findViewById<TextView>(R.id.copperNumView)?.text = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window is made full width with no decor padding before the content is set, so the
        // layout reaches the screen edges.
        window?.also { window ->
            window.setGravity(Gravity.CENTER)
            window.decorView.setPadding(0, 0, 0, 0)
            window.attributes = window.attributes.also {
                it.width = WindowManager.LayoutParams.MATCH_PARENT
                it.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        setContentView(R.layout.dialog_copper_task_reward)
        super.onCreate(savedInstanceState)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            onCloseClick?.invoke(it)
            // Uses cancel() rather than dismiss(), so a cancel listener set on the dialog also
            // fires when it is closed.
            cancel()
        }
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            onConfirmClick?.invoke(it)
            dismiss()
        }
        findViewById<TextView>(R.id.btnOpenTask).setOnClickListener {
            onOpenTaskClick?.invoke(it)
            dismiss()
        }
        findViewById<TextView>(R.id.copperNumView)?.text = copperText
    }

    companion object {
    }
}
