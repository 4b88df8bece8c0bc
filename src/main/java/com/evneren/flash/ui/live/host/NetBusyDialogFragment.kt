/*
 * Shows one network-busy alert whose OK button only closes it. show() puts the cancelable flag in
 * the arguments bundle so that it survives recreation, and onCreateDialog() reads it back from
 * there.
 */
package com.evneren.flash.ui.live.host

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evneren.flash.R

/**
 * Tells the host that the network is too busy for the push. Only one is shown at a time.
 */
class NetBusyDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments, as when the fragment is created without show(), the dialog defaults
        // to cancelable.
        isCancelable = arguments?.getBoolean(KEY_CANCELABLE) ?: true
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.msg_netbusy)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val TAG = "NetBusyDialogFragment"
        private const val KEY_CANCELABLE = "cancelable"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, cancelable: Boolean) {
            // Skips a second copy under the same tag, and skips once state is saved, because
            // committing after onSaveInstanceState throws.
            if (fragmentManager.findFragmentByTag(TAG) != null || fragmentManager.isStateSaved) {
                return
            }
            NetBusyDialogFragment().apply {
                arguments = Bundle().apply { putBoolean(KEY_CANCELABLE, cancelable) }
            }.show(fragmentManager, TAG)
        }
    }
}
