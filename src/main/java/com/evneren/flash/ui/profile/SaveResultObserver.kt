/*
 * Expects a Pair of a success flag and a message, toasts the message and finishes the host
 * activity on success.
 */
package com.evneren.flash.ui.profile

import androidx.lifecycle.Observer
import com.evneren.lib.core.utils.ToastUtils

internal class SaveResultObserver(private val fragment: ProfileEditFragment) : Observer<Any> {
    override fun onChanged(t: Any?) {
        t as Pair<*, *>
        ToastUtils.show(t.second as CharSequence?)
        if (t.first as Boolean) {
            fragment.activity?.finish()
        }
    }
}
