/*
 * Drives the shared loading dialog from the avatar upload flag. True shows it with showDelayed and
 * attaches the upload cancel listener; false dismisses it and removes that listener.
 */
package com.evneren.flash.ui.profile

import com.evneren.flash.dialog.LoadingDialog.Companion.showDelayed
import androidx.lifecycle.Observer

internal class NicknameLoadingObserver(private val fragment: ProfileEditFragment) : Observer<Any> {
    override fun onChanged(t: Any?) {
        if (t as Boolean) {
            fragment.loadingDialog?.showDelayed()
            fragment.loadingDialog?.setOnCancelListener(NicknameLoadingCancelListener(fragment))
        } else {
            fragment.loadingDialog?.dismiss()
            fragment.loadingDialog?.setOnCancelListener(null)
        }
    }
}
