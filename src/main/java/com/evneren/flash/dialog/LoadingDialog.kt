/*
 * A loading dialog whose content is a LoadingView, with its message and animation text views
 * hidden at first. The animation runs from onStart until dismiss. showDelayed posts a show 800 ms
 * later. A dismiss that comes before then removes the pending show and sets a flag that the
 * runnable also checks, so short operations never show the dialog. The companion extensions are
 * the public entry points for delayed showing and for showing with a message.
 */
package com.evneren.flash.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.widget.LoadingView

class LoadingDialog(context: Context): Dialog(context, R.style.DialogStyle)  {
    private var loadingView: LoadingView? = null

    init {
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false)
        loadingView = LoadingView(context)
        setContentView(loadingView!!)
        // These ids are looked up in the view tree that LoadingView adds as content.
        findViewById<TextView>(R.id.loadingMsgView).visibility = android.view.View.GONE
        findViewById<TextView>(R.id.loadingAniView).visibility = android.view.View.GONE
    }

    /**
     * Set by dismiss and cleared by showDelayed. It stops a show that was already posted from
     * running after a dismiss.
     */
    private var dismissed = false
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
     * created on a thread that has one, normally the main thread.
     */
    private val handler = Handler()
    private val showRunnable = object: Runnable {
        override fun run() {
            // A dismiss since the post clears the flag and skips showing.
            if (dismissed) {
                dismissed = false
            } else {
                show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        loadingView?.startLoading()
    }

    override fun dismiss() {
        loadingView?.stopLoading()
        dismissed = true
        // Removing the pending runnable covers the usual case. The flag covers a runnable that is
        // already queued.
        handler.removeCallbacks(showRunnable)
        super.dismiss()
    }

    companion object {
        /**
         * Declared as extensions in the companion, so they can reach private members such as
         * loadingView and handler.
         */
        fun LoadingDialog.setLoadingMessage(msg: CharSequence) {
            loadingView?.showMessage(msg, true)
        }

        fun LoadingDialog.showDelayed() {
            dismissed = false
            // Showing is delayed by 800 ms, so work that finishes sooner and calls dismiss never
            // shows the dialog.
            handler.postDelayed(showRunnable, 800)
        }

        /**
         * The dialog is shown first and the message set after, so the message goes to the view
         * that is already displayed.
         */
        fun LoadingDialog.showWithMessage(msg: CharSequence) {
            show()
            setLoadingMessage(msg)
        }
    }
}
