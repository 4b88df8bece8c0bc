/*
 * Hosts the works editor. It reads a works id and an edit type from the intent, loads the works
 * through EditorViewModel, and puts in the editor fragment that matches the loaded works type.
 * Manual recording starts only once the record-audio permission is granted. If it is refused,
 * rationale and settings dialogs offer another try, and declining them finishes the activity. The
 * view model's processing flag shows or hides a progress dialog whose cancellation cancels the
 * pending action. On state save the works info is persisted and its id stored, so a recreated
 * activity reloads the same works.
 */
package com.evneren.flash.ui.creation.editor

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.almenex.common.utils.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evneren.flash.R
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.dialog.ProgressDialog
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.AppSettings
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_editor.*

@BiPage(displayEvent = "disp_023", quitEvent = "quit_023")
class EditorActivity : BaseActivity() {

    companion object {
        /**
         * Types 11 and 13 both open the comic editor, 12 the audio editor and 14 the audio
         * recorder. Any other type gives null, which makes the works observer finish the activity.
         */
        fun createFragment(type: Int): Fragment? {
            return when (type) {
                11 -> ComicEditorFragment.newInstance()
                12 -> return AudioEditFragment()
                13 -> ComicEditorFragment.newInstance()
                14 -> return AudioRecordFragment()
                else -> null
            }
        }
    }

    // Created on first use. Only ProgressVisibilityObserver shows or dismisses it.
    private val progressDialog by lazy {
        ProgressDialog(this, 0)
    }
    private lateinit var viewModel: EditorViewModel
    // Comes from the intent's "from" extra and is also stored as the view model's index. A nonzero
    // value makes the back confirmation show its warning text.
    private var from: Int = 0
    private var workId = ""
    private var settingsOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val worksId = intent.getStringExtra("")
        val type = intent.getIntExtra("type", 0)
        // A blank id or a zero type leaves nothing to edit, so the activity closes before
        // inflating its layout.
        if (worksId.isNullOrBlank() || type == 0) {
            finish()
            return
        }
        BiUtil.setPageValues(this, type.toString())
        from = intent.getIntExtra("from", 0)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory)[EditorViewModel::class.java]
        viewModel.editType = type
        workId = viewModel.editName
        viewModel.index = from
        setContentView(R.layout.activity_editor)
        globalStateView.showLoading()
        // After recreation, the id saved in onSaveInstanceState takes precedence over the intent's
        // id. If no saved id is present, nothing is loaded.
        if (savedInstanceState != null) {
            Logger.info("EditorActivity", "onCreate: has savedInstanceState: $savedInstanceState")
            savedInstanceState.getString("")?.apply {
                viewModel.loadWorks(this)
            } } else {
            viewModel.loadWorks(worksId)
        }
        viewModel.worksInfoLiveData.observe(this, object: Observer<WorksInfo?> {
            override fun onChanged(worksInfo: WorksInfo?) {
                // A null works info means loading failed, so the error state is shown without a
                // reload button.
                if (worksInfo == null) {
                    globalStateView.showError(showReloadBtn = false)
                    return
                }
                val fragment = createFragment(worksInfo.type)
                if (fragment == null) {
                    finish()
                    return
                }
                val bundle = Bundle()
                bundle.putInt("type", worksInfo.type)
                fragment.arguments = bundle
                supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
            } })
        viewModel.processing.observe(this, ProgressVisibilityObserver(this))
        // The observers are registered before this check, so loading and progress feedback run
        // while the permission is pending. Only initEditor waits for the grant.
        val rxPermission = RxPermissions(this)
        if (!rxPermission.isGranted("android.permission.RECORD_AUDIO")) {
            requestAudioPermission(rxPermission)
            return }
        initEditor()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun requestAudioPermission(rxPermission: RxPermissions) {
        // requestEach emits a Permission result. A grant starts the editor. A denial that still
        // allows a rationale offers a retry dialog. A denial without a rationale points the user
        // to system settings.
        rxPermission.requestEach("android.permission.RECORD_AUDIO")
                .subscribe(Consumer<com.tbruyelle.rxpermissions2.Permission> {
                    if (it.granted) {
                        initEditor()
                    } else if (it.shouldShowRequestPermissionRationale) {
                        showAudioRationaleDialog(rxPermission)
                    } else {
                        showSettingsDialog()
                    }
                })
    }

    private fun initEditor() {
        // Every path that reaches here has already confirmed that the permission is granted.
        viewModel.startManualRecord()
    }

    override fun onRestart() {
        super.onRestart()
        // Back from the settings page the permission dialog opened: the permission may be granted now.
        if (settingsOpened) {
            settingsOpened = false
            requestAudioPermission(RxPermissions(this))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (viewModel.hasWorksInfo) {
            // The current works info is persisted before its id is saved, so the reload in
            // onCreate sees the latest state.
            viewModel.creationRepo.updateWorksInfo(viewModel.worksInfo!!).subscribe()
            outState.putString("", viewModel.worksInfo!!.workId)
        }
    }

    override fun onBackPressed() {
        // The warning text is used only when the activity was opened with a nonzero from value.
        val desc = if (from != 0) {
            "返回将不保存编辑效果，是否返回？"
        } else {
            ""
        }
        FlashAlertDialog.showConfirm(this, desc, "", {
            if (viewModel.worksInfo != null) {
                viewModel.creationRepo.deleteWorkFiles(viewModel.worksInfo!!.workId)
            }
            super.onBackPressed()
        })
    }

    // The page view is tagged with workId, which onCreate takes from viewModel.editName rather
    // than from the intent's works id.
    override fun trackPage() {
        BiTracker.trackPageShow("edit", "440", workId)
    }

    private fun showAudioRationaleDialog(rxPermission: RxPermissions) {
        AlertDialog.Builder(this)
                .setTitle(R.string.request_permission)
                .setMessage(getString(R.string.msg_audio_permission_required))
                .setPositiveButton(getString(R.string.text_permisson_open), PermissionRetryListener(this, rxPermission))
                .setNegativeButton(android.R.string.cancel, PermissionExitListener(this))
                .setOnCancelListener(PermissionCancelListener(this))
                .show()
    }

    private fun showSettingsDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.request_permission)
                .setMessage(getString(R.string.editor_request_permission))
                .setPositiveButton(R.string.goto_setting, OpenSettingsListener(this))
                .setNegativeButton(android.R.string.cancel, SettingsExitListener(this))
                .setOnCancelListener(SettingsCancelListener(this))
                .show()
    }

    // Retrying runs the same permission request again, so its result goes back through the
    // granted, rationale and settings branches.
    internal class PermissionRetryListener(
            private val activity: EditorActivity,
            private val rxPermission: RxPermissions
    ): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.requestAudioPermission(this.rxPermission)
        }
    }

    // The editor cannot go on without the permission, so the negative button or cancelling either
    // dialog closes the activity.
    internal class PermissionExitListener(
            private val activity: EditorActivity
    ): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.finish()
        }
    }

    internal class PermissionCancelListener(
            private val activity: EditorActivity
    ): DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            activity.finish()
        }
    }

    private class OpenSettingsListener(
            private val activity: EditorActivity
    ): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // The flag is set before leaving, so onRestart asks for the permission again when the
            // user returns.
            activity.settingsOpened = true
            AppSettings.openSettings(activity)
        }
    }

    internal class SettingsExitListener(
            private val activity: EditorActivity
    ): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.finish()
        }
    }

    internal class SettingsCancelListener(
            private val activity: EditorActivity
    ): DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            activity.finish()
        }
    }

    // Maps the processing flag onto the activity's progress dialog. True attaches a cancel
    // listener and shows the dialog. False detaches the listener and dismisses it.
    internal class ProgressVisibilityObserver(
            private val activity: EditorActivity
    ): Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            if (value) {
                activity.progressDialog.setOnCancelListener(ProgressCancelListener(this))
                activity.progressDialog.show()
            } else {
                activity.progressDialog.setOnCancelListener(null)
                activity.progressDialog.dismiss()
            }
        }
        internal class ProgressCancelListener(
                private val observer: ProgressVisibilityObserver
        ): DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {
                // Reaches the view model through the observer's activity, so cancelling the
                // progress dialog stops the pending action.
                observer.activity.viewModel.cancelPendingAction()
            }
        }
    }
}
