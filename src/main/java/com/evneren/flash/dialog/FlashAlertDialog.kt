/*
 * An alert dialog with a title, a message and up to three buttons (positive, negative and
 * neutral), inflated from dialog_flash_alert. A button is shown only when its text is non-empty.
 * Each button setter stores the button's listener and reruns updateButtons, which recounts the
 * visible buttons and switches the layout between a row and a stacked column. Clicking a button
 * first calls its listener and then closes the dialog. The companion helpers build, show and
 * return a configured dialog in one call.
 */
package com.evneren.flash.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.evneren.flash.R

class FlashAlertDialog(context: Context, theme: Int): Dialog(
    context,
    theme
)  {
    /**
     * Both values are converted from dp to pixels once in init: 18 dp for one or two buttons and
     * 32 dp for three. At density 2.0 they become 36 px and 64 px.
     */
    private val contentPadding: Int
    private val buttonPadding: Int

    /**
     * A null listener still closes the dialog; the click handlers below check for null with ?.
     */
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null
    private var neutralListener: DialogInterface.OnClickListener? = null

    /**
     * Falls back to the FlashDialog style when no theme is given.
     */
    constructor(context: Context): this(context, R.style.FlashDialog)

    init {
        val resources = context.resources
        val density = resources.displayMetrics.density
        contentPadding = (18 * density).toInt()
        buttonPadding = (32 * density).toInt()
        // The layout has to be set before any findViewById call in this class, because every view
        // lookup depends on it.
        setContentView(R.layout.dialog_flash_alert)

        // Positive and neutral clicks call dismiss(), while a negative click calls cancel(), which
        // also runs the dialog's cancel listener before it is dismissed.
        findViewById<TextView>(R.id.positiveButton).setOnClickListener {
            positiveListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
            dismiss()
        }
        findViewById<TextView>(R.id.negativeButton).setOnClickListener {
            negativeListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
            cancel()
        }
        findViewById<TextView>(R.id.natureButton).setOnClickListener {
            // the neutral button reports BUTTON_NEUTRAL
            neutralListener?.onClick(this, DialogInterface.BUTTON_NEUTRAL)
            dismiss()
        }

        // Applies the initial visibility and layout using whatever button texts the layout starts
        // with.
        updateButtons()
    }

    /**
     * A null or blank title hides the title view, so it takes no space.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        findViewById<TextView>(R.id.titleView).visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.titleView).text = title
    }

    /**
     * Returns this, so the button setters can be chained after it.
     */
    fun setMessage(msg: CharSequence): FlashAlertDialog {
        findViewById<TextView>(R.id.messageView).text = msg
        return this
    }

    /**
     * Passing an empty text hides this button on the next updateButtons pass, even when a listener
     * is given.
     */
    fun setPositiveButton(msg: CharSequence, listener: DialogInterface.OnClickListener?): FlashAlertDialog {
        findViewById<TextView>(R.id.positiveButton).text = msg
        this.positiveListener = listener
        updateButtons()
        return this
    }

    fun setNegativeButton(msg: CharSequence, listener: DialogInterface.OnClickListener?): FlashAlertDialog {
        findViewById<TextView>(R.id.negativeButton).text = msg
        this.negativeListener = listener
        updateButtons()
        return this
    }

    fun setNeutralButton(msg: CharSequence, listener: DialogInterface.OnClickListener?): FlashAlertDialog {
        findViewById<TextView>(R.id.natureButton).text = msg
        this.neutralListener = listener
        updateButtons()
        return this
    }

    /**
     * Counts how many of the three buttons have text. Only a count of exactly three changes the
     * layout. For example, one or two buttons keep the buttons in a row with 18 dp vertical
     * content padding, while three buttons stack them with 32 dp.
     */
    private fun updateButtons() {
        var visibleSize = 0
        if (findViewById<TextView>(R.id.natureButton).text.isEmpty()) {
            findViewById<TextView>(R.id.natureButton).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.natureButton).visibility = View.VISIBLE
            ++visibleSize
        }

        if (findViewById<TextView>(R.id.positiveButton).text.isEmpty()) {
            findViewById<TextView>(R.id.positiveButton).visibility = View.GONE
        } else {
            ++visibleSize
            findViewById<TextView>(R.id.positiveButton).visibility = View.VISIBLE
        }

        if (findViewById<TextView>(R.id.negativeButton).text.isEmpty()) {
            findViewById<TextView>(R.id.negativeButton).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.negativeButton).visibility = View.VISIBLE
            ++visibleSize
        }
        if (visibleSize == 3) {
            // COLUMN_REVERSE lays the buttons out vertically in reverse child order.
            findViewById<FlexboxLayout>(R.id.buttonLayout).flexDirection = FlexDirection.COLUMN_REVERSE
            findViewById<LinearLayout>(R.id.contentLayout).setPadding(findViewById<LinearLayout>(R.id.contentLayout).paddingLeft, buttonPadding, findViewById<LinearLayout>(R.id.contentLayout).paddingRight, buttonPadding)
        } else {
            findViewById<LinearLayout>(R.id.contentLayout).setPadding(findViewById<LinearLayout>(R.id.contentLayout).paddingLeft, contentPadding, findViewById<LinearLayout>(R.id.contentLayout).paddingRight, contentPadding)
            findViewById<FlexboxLayout>(R.id.buttonLayout).flexDirection = FlexDirection.ROW
        }
    }

    /**
     * Each helper builds a fresh dialog with the given theme, calls show() and returns it, so
     * callers can still change or dismiss it.
     */
    companion object Builder {
        /**
         * Uses the neutral slot, so the dialog has a single button whose click runs the callback
         * and then dismisses.
         */
        fun showMessage(context: Context, msg: CharSequence, buttonText: CharSequence, callback: (() -> Unit)? = null, theme: Int = R.style.FlashDialog): FlashAlertDialog {
            val dialog = FlashAlertDialog(context, theme)
            dialog.setMessage(msg)
                .setNeutralButton(buttonText, DialogInterface.OnClickListener { _, _ -> callback?.invoke() })
            dialog.show()
            return dialog
        }

        /**
         * The negative button is added only when cancelText is neither null nor empty. Passing
         * null or "" gives a dialog with only the positive button.
         */
        fun showConfirm(context: Context, msg: CharSequence, ok: CharSequence, okCallback: (() -> Unit)? = null,
                        cancelText: CharSequence? = "取消", cancelCallback: (() -> Unit)? = null,
                        theme: Int = R.style.FlashDialog): FlashAlertDialog {
            val dialog = FlashAlertDialog(context, theme)
            dialog.setMessage(msg)
                .setPositiveButton(ok, DialogInterface.OnClickListener { _, _ -> okCallback?.invoke() })
            if (!cancelText.isNullOrEmpty()) {
                dialog.setNegativeButton(cancelText, DialogInterface.OnClickListener { _, _ -> cancelCallback?.invoke() })
            }
            dialog.show()
            return dialog
        }

        /**
         * Three buttons: ok (positive), nature (neutral) and cancel (negative, left out when null or
         * empty).
         */
        fun showDialog(context: Context, msg: CharSequence, ok: CharSequence, onOk: (() -> Unit)? = null,
                       nature: CharSequence, onNature: (() -> Unit)? = null, cancel: CharSequence? = "取消",
                       theme: Int = R.style.FlashDialog): FlashAlertDialog {
            // showConfirm has already shown the dialog, and the neutral button is added
            // afterwards. updateButtons then runs again and switches to the three-button column
            // when a cancel text is present. No cancel callback is passed here.
            val dialog = showConfirm(context, msg, ok, onOk, cancel, null, theme)
            dialog.setNeutralButton(nature, DialogInterface.OnClickListener { _, _ -> onNature?.invoke() })
            return dialog
        }
    }
}
