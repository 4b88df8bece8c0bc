/*
 * Drives the shared loading dialog from saveState. True shows it with showDelayed, stops outside
 * touches from cancelling it and installs the save cancel listener; false only dismisses it.
 */
package com.evneren.flash.ui.profile

import com.evneren.flash.dialog.LoadingDialog.Companion.showDelayed
import androidx.lifecycle.Observer

internal class ProgressDialogObserver(private val fragment: ProfileEditFragment) : Observer<Any> {
    override fun onChanged(t: Any?) {
        if (t as Boolean) {
            fragment.loadingDialog?.showDelayed()
            fragment.loadingDialog?.setCanceledOnTouchOutside(false)
            fragment.loadingDialog?.setOnCancelListener(ProgressDialogCancelListener(fragment))
        } else {
            fragment.loadingDialog?.dismiss()
        }
    }
}
