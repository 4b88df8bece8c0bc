/*
 * Shows the fragment's loading dialog through the delayed show helper when true and dismisses it
 * when false, and null throws.
 */
package com.evneren.flash.ui.userspace

import androidx.lifecycle.Observer
import com.evneren.flash.dialog.LoadingDialog

/**
 * 加载弹窗
 */
internal class LoadingObserver(private val fragment: UserSpaceFragment) : Observer<Boolean> {
    override fun onChanged(data: Boolean?) {
        if (data!!) {
            with(LoadingDialog) { fragment.loadingDialog.showDelayed() }
        } else {
            fragment.loadingDialog.dismiss()
        }
    }
}
