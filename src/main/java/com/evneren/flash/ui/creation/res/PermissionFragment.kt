/*
 * Shows camera, audio-recording and storage permission toggles and lets the user request each one,
 * or all still-missing ones in a single chained run, through a PermissionViewModel taken from the
 * activity. The toggles mirror the view model's grant LiveData, and its settingsEvent opens a
 * dialog that leads to the app's system settings. Clicks on submit and close are logged to
 * BiRules, and close finishes the host activity.
 */
package com.evneren.flash.ui.creation.res

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evneren.flash.R
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.AppSettings
import com.evneren.flash.utils.EventObserver
import com.evneren.flash.utils.analytics.BiRules
import kotlinx.android.synthetic.main.fragment_permission.*

class PermissionFragment : ViewModelSupportFragment() {
    lateinit var viewModel: PermissionViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is scoped to the activity, so its grant flags and pendingPermissions are
        // shared with anything else in that activity that asks for the same type.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
            .get(PermissionViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rxPermissions = RxPermissions(activity!!)
        // A granted permission disables its toggle and marks it activated, so it can't be clicked
        // again; a false value makes it clickable again.
        viewModel.cameraGranted.observe(this, Observer {
            permCamera.isEnabled = !it
            permCamera.isActivated = it
        })
        viewModel.audioGranted.observe(this, Observer {
            permAudioRecord.isEnabled = !it
            permAudioRecord.isActivated = it
        })
        viewModel.storageGranted.observe(this, Observer {
            permStorage.isEnabled = !it
            permStorage.isActivated = it
        })
        // settingsEvent fires when a denial came without rationale, so the system prompt won't
        // appear again and the user is sent to settings instead.
        viewModel.settingsEvent.observe(this, EventObserver {
            showRationaleDialog(this)
        })
        permCamera.setOnClickListener {
            // The clicked view's tag text is used as the permission name, so each toggle's tag
            // must be the exact manifest permission string the view model matches on.
            viewModel.requestPermission(rxPermissions, it.tag.toString())
        }
        permAudioRecord.setOnClickListener {
            viewModel.requestPermission(rxPermissions, it.tag.toString())
        }
        permStorage.setOnClickListener {
            viewModel.requestPermission(rxPermissions, it.tag.toString())
        }
        dialogSubmit.setOnClickListener {
            viewModel.run {
                // The pending set is copied to an array before iterating, so later additions to it
                // while the chain runs don't touch the iterator being walked.
                requestEach(rxPermissions, pendingPermissions.toTypedArray().iterator())
            }
            BiRules.trackEvent("click,theme,empower,400")
        }
        dialogClose.setOnClickListener {
            BiRules.trackEvent("click,theme,power_pop_close,400")
            activity?.finish()
        }
    }

    companion object {

        /**
         * Returns without showing once the fragment has no activity, because the lazy dialog is
         * built with requireActivity.
         */
        private fun showRationaleDialog(fragment: PermissionFragment) {
            if (fragment.activity == null) return
            fragment.rationaleDialog.show()
        }
    }

    // Built on first show and reused afterwards; its positive button opens the app's settings page
    // for the activity captured when it was built.
    private val rationaleDialog by lazy {
        val context = requireActivity()
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.request_permission))
            .setMessage(getString(R.string.msg_permission_creation))
            .setPositiveButton(getString(R.string.goto_setting)) { _, _ ->
                AppSettings.openSettings(context)
            }.setNegativeButton(getString(R.string.cancel), null)
            .create()
    }
}
