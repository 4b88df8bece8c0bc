/*
 * Builds a modal dialog from an inflated layout that has a close icon, a submit button, a cancel
 * button and a swappable content area. Callers set the button texts and content through the
 * setters, then call show(), which wraps this view in a Dialog the first time and reuses that
 * Dialog on later calls. The close icon and the cancel button run onCloseClickListener and then
 * cancel the dialog. The submit button runs onButtonClickListener and then dismisses it, so each
 * listener fires before the dialog goes away.
 */
package com.evneren.flash.widget

import android.app.Dialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.evneren.flash.R

class FlashDialogView(context: Context) : ConstraintLayout(context, null, 0) {

    /**
     * Null until show() first runs, so before then the click handlers only invoke the listeners.
     */
    private var dialog: Dialog? = null
    var onButtonClickListener: (() -> Unit)? = null
    var onCloseClickListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.view_flash_dialog, this)
        findViewById<ImageView>(R.id.dialogClose).setOnClickListener {
            onCloseClickListener?.invoke()
            // cancel() rather than dismiss(), so any Dialog cancel listener also runs before the
            // dialog is dismissed.
            this.dialog?.cancel()
        }
        findViewById<TextView>(R.id.dialogSubmit).setOnClickListener {
            onButtonClickListener?.invoke()
            this.dialog?.dismiss()
        }
        findViewById<TextView>(R.id.dialogCancel).setOnClickListener {
            onCloseClickListener?.invoke()
            this.dialog?.cancel()
        }
    }

    fun getRightButtonText(): CharSequence? {
        return findViewById<TextView>(R.id.dialogSubmit).text
    }

    fun setRightButtonText(text: CharSequence?) {
        findViewById<TextView>(R.id.dialogSubmit).apply {
            this.text = text
            // Null or empty text hides the button with GONE, so setRightButtonText("") takes the
            // submit button out of the layout.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun getLeftButtonText(): CharSequence? {
        return findViewById<TextView>(R.id.dialogCancel).text
    }

    fun setLeftButtonText(text: CharSequence?) {
        findViewById<TextView>(R.id.dialogCancel).apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun setShowCloseButton(isShow: Boolean) {
        findViewById<ImageView>(R.id.dialogClose)?.isVisible = isShow
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
    }

    fun setContentLayout(layoutId: Int): FlashDialogView {
        // contentBox is passed only so the inflated view gets matching layout params; attachToRoot
        // is false because the view is added explicitly after the old content is cleared.
        val view = LayoutInflater.from(context)
            .inflate(layoutId, findViewById<FrameLayout>(R.id.contentBox), false)
        // Clearing first makes each call replace the previous content instead of stacking on it.
        findViewById<FrameLayout>(R.id.contentBox).removeAllViews()
        findViewById<FrameLayout>(R.id.contentBox).addView(view)
        return this
    }

    fun setContentText(text: CharSequence): FlashDialogView {
        return setContentText(text, 0)
    }

    fun setContentText(text: CharSequence, textViewId: Int): FlashDialogView {
        // A positive id targets a TextView already in the custom content. An id of 0, as the
        // one-argument overload passes, or an id that is not found falls through to inflating the
        // default text layout into contentBox.
        val textView = if (textViewId > 0) findViewById<TextView>(textViewId) else null
        textView?.apply {
            // LinkMovementMethod makes clickable spans in the text respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            this.text = text
        } ?: run {
            val view = LayoutInflater.from(context)
                .inflate(
                    R.layout.view_flash_dialog_content_text,
                    findViewById<FrameLayout>(R.id.contentBox),
                    false
                ) as TextView
            findViewById<FrameLayout>(R.id.contentBox).removeAllViews()
            findViewById<FrameLayout>(R.id.contentBox).addView(view)
            view.apply {
                movementMethod = LinkMovementMethod.getInstance()
                this.text = text
            }
        }
        return this
    }

    fun show(): Dialog {
        // A Dialog built by an earlier call is shown again, so this view is never set as the
        // content of a second Dialog.
        dialog?.apply {
            show()
            return this
        }

        val dialog = Dialog(this.context, R.style.DialogStyle)
        dialog.setContentView(this@FlashDialogView)
        // Window spans the full width, and its height wraps the content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (dialog.window?.decorView?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            rightMargin = 0
            leftMargin = 0
        }
        dialog.window?.setGravity(Gravity.CENTER)
        // Stored before showing so the button handlers and later show() calls use this Dialog.
        this.dialog = dialog
        dialog.show()
        return dialog
    }
}
