/*
 * Replaces the web view's JavaScript alert and confirm boxes with FlashAlertDialog. Each callback
 * checks its arguments and that the Activity is still reachable, then posts a Runnable to the view
 * so the dialog is shown from the view's message queue. It returns true, telling the web view the
 * JsResult will be completed later by the dialog's listeners.
 */
package com.evneren.flash.ui.web

import android.app.Activity
import com.evneren.flash.dialog.FlashAlertDialog
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import java.lang.ref.WeakReference

open class DialogChromeClient(activity: Activity) : WebChromeClient() {

    /**
     * A weak reference keeps this client from holding a finished Activity; once it is collected,
     * the callbacks return false and show no dialog.
     */
    private val activityRef = WeakReference<Activity>(activity)

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        if (view == null || result == null || message == null) {
            return false
        }
        val activity = activityRef.get() ?: return false
        view.post(AlertRunnable(activity, message, result))
        return true
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        if (view == null || result == null || message == null) {
            return false
        }
        val activity = activityRef.get() ?: return false
        view.post(ConfirmRunnable(activity, message, result))
        return true
    }

    private class AlertRunnable(
        private val activity: Activity,
        private val message: String,
        private val result: JsResult
    ) : Runnable {
        override fun run() {
            // The alert completes its JsResult only when the dialog is dismissed, so the page's
            // script stays waiting until then.
            FlashAlertDialog.showMessage(activity, message, "", {})
                .setOnDismissListener {
                    result.confirm()
                }
        }
    }

    private class ConfirmRunnable(
        private val activity: Activity,
        private val message: String,
        private val result: JsResult
    ) : Runnable {
        override fun run() {
            // The positive action confirms and cancelling the dialog cancels, so the page's
            // confirm() sees true or false.
            FlashAlertDialog.showConfirm(activity, message, "", { result.confirm() })
                .setOnCancelListener {
                    result.cancel()
                }
        }

    }

}
