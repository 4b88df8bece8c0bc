/*
 * Shows a web page in a child WebViewFragment beside a match button, and checks audio recording
 * access each time the fragment resumes. onResume treats recording as available only when
 * RECORD_AUDIO is granted and AudioRecordChecker agrees; otherwise requestRecordAudio asks through
 * RxPermissions. The isRequestingAudio flag is the shared state between these steps: it blocks
 * repeat requests while a prompt or one of its follow-up dialogs is open. The view model is
 * fetched in onAttach, before any view exists.
 */
package com.evneren.flash.ui.emojidub.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.web.WebViewFragment
import com.evneren.flash.utils.AppSettings
import com.evneren.flash.utils.AudioRecordChecker
import kotlinx.android.synthetic.main.fragment_emoji_dub_home.*

class DubHomeFragment : ViewModelSupportFragment() {

    companion object {
        private const val EmojiDubRoomUrl = "http://www.studio.example"
    }

    lateinit var viewModel: DubHomeViewModel
    // True from the start of a request until the permission is granted, the settings dialog is
    // dismissed or the confirm dialog is cancelled.
    private var isRequestingAudio = false
    // Built once, on first use, from the attached activity; its dismiss listener clears
    // isRequestingAudio so a later onResume may ask again.
    private val rationaleDialog: AlertDialog by lazy {
        requireActivity().let { activity ->
            AlertDialog.Builder(activity)
                .setTitle(getString(R.string.request_permission))
                .setMessage(getString(R.string.msg_open_dub_permission))
                .setPositiveButton(getString(R.string.goto_setting)) { _, _ ->
                    AppSettings.jumpToAppInfoPage(activity)
                }
                .setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
                .setOnDismissListener { isRequestingAudio = false }
                .create()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity rather than the fragment, so this fragment shares one
        // DubHomeViewModel with any other caller that fetches it from the same activity.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
            .get(DubHomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_emoji_dub_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.webviewFragment) as WebViewFragment).loadUrl2(
            EmojiDubRoomUrl
        )
        matchButton.setOnClickListener {
            requireActivity().let { activity -> AppRouter.openDubGame(activity, "4") }
        }
    }

    @SuppressLint("AutoDispose")
    override fun onResume() {
        super.onResume()
        val rxPermissions = RxPermissions(this)
        val hasAudioP = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) &&
                AudioRecordChecker.canRecordAudio(requireContext())

        // The system permission prompt pauses the fragment, and its return triggers onResume
        // again; without the flag, that resume would start a second request while the first is
        // still pending.
        if (!hasAudioP && !isRequestingAudio) {
            requestRecordAudio(rxPermissions)
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun requestRecordAudio(rxPermissions: RxPermissions) {
        isRequestingAudio = true
        // requestEach emits one Permission per requested permission, so this callback runs once
        // for RECORD_AUDIO.
        rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO).subscribe { permission ->
            if (permission.granted) {
                isRequestingAudio = false
            } else {
                if (!permission.shouldShowRequestPermissionRationale) {
                    // No rationale may be shown any more: offer the app settings instead
                    rationaleDialog.show()
                } else {
                    // The permission was denied, but the user can still be asked. Choosing OK
                    // retries through this method, which keeps the flag set; choosing the cancel
                    // button finishes the activity.
                    FlashAlertDialog.showConfirm(
                        requireContext(),
                        msg = "没有录音不能开始游戏，要继续授权吗？",
                        ok = "确定",
                        okCallback = {
                            requestRecordAudio(rxPermissions)
                        },
                        cancelText = "退出",
                        cancelCallback = {
                            requireActivity().finish()
                        }
                    ).setOnCancelListener { isRequestingAudio = false }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
