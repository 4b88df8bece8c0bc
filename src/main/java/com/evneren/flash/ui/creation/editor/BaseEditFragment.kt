/*
 * Base screen for recording a dub over a work, handing off to publishing when it is done. It gets
 * an EditorViewModel shared across the host activity, inflates a common shell with a
 * subclass-supplied content view, and mirrors the view model's LiveData onto buttons and slide-up
 * panels. Panels are built on first use through PanelFactory, cached by layout id, and shown or
 * hidden as the recording, save and preview flags change. Recording moves from a first-press
 * countdown into start and suspend toggles, and submitting pitch-shifts the last audio off the
 * main thread before the publish screen opens and its result closes the activity.
 */
package com.evneren.flash.ui.creation.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import cn.almenex.audio.record.SectionProgressView
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.dialog.ProgressDialog
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.creation.publish.PublishActivity
import com.evneren.flash.ui.creation.view.AudioRecordPanel
import com.evneren.flash.ui.creation.view.BasePanel
import com.evneren.flash.ui.creation.view.EditorTabView
import com.evneren.flash.ui.creation.view.PanelFactory
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.widget.TitlebarView
import com.evneren.lib.core.utils.ToastUtils
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import java.io.File

/**
 * Subclasses supply the middle content and may override the open hooks, which by default do
 * nothing or only log, to react to titles, sections, volume, dub start and suspend, and panel
 * visibility.
 */
abstract class BaseEditFragment : ViewModelSupportFragment() {

    protected lateinit var viewModel: EditorViewModel

    protected val loadingDialog: ProgressDialog by lazy { ProgressDialog(context, 0) }

    /**
     * Read once from the view model's editName when attached, then passed with every analytics
     * event this fragment sends.
     */
    private var protocol: String = ""

    /**
     * Holds every panel created so far, keyed by the layout id it was built from; a LinkedHashMap
     * keeps them in creation order.
     */
    private val panels: MutableMap<Int, BasePanel> = LinkedHashMap()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing arguments bundle or absent "type" key gives 0.
        val type = arguments?.getInt("type") ?: 0
        // The provider is scoped to the activity, so every fragment in it shares one view model
        // and its recording state.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)[EditorViewModel::class.java]
        viewModel.editType = type
        protocol = viewModel.editName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The shell layout owns the title bar, tab buttons, next button and root layout that
        // panels attach to; the subclass view goes into its container.
        val view = inflater.inflate(R.layout.fragment_record_audio, container, false)
        val containerLayout = view.findViewById<ViewGroup>(R.id.containerLayout)
        val contentViewView = createContentView(inflater, containerLayout)
        containerLayout.addView(contentViewView)
        return view
    }

    protected abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup): View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TitlebarView>(R.id.editorTitlebarView).onBackClickListener = {
            BiRules.trackEvent("click,edit,return,440", protocol)
            false
        }
        // The first press only marks the session dirty and plays the countdown, which then starts
        // recording itself; every later press toggles between recording and suspended.
        getAudioRecordPanel()?.findViewCached<ImageView>(R.id.recordBtn)?.setOnClickListener {
            if (!viewModel.dirty) {
                viewModel.dirty = true
                startCountDown()
            } else {
                toggleRecord()
            }
        }
        getAudioRecordPanel()?.findViewCached<ImageView>(R.id.removeLastBtn)?.setOnClickListener {
            BiRules.trackEvent("click,edit_dub_pop,dele_ahead,441", protocol)
            // The confirm action calls isRecording, which asks the recorder to delete its last
            // section.
            showConfirmDialog {
                isRecording()
            }
        }
        requireView().findViewById<EditorTabView>(R.id.audioRecordBtn).setOnClickListener {
            viewModel.recordingData.postValue(true)
            BiRules.trackEvent("click,edit,dub,440", protocol)
        }
        requireView().findViewById<EditorTabView>(R.id.bgmSelectBtn).setOnClickListener {
            viewModel.previewData.postValue(true)
            BiRules.trackEvent("click,edit,bgm,440", protocol)
        }
        requireView().findViewById<EditorTabView>(R.id.voiceSettingBtn).setOnClickListener {
            viewModel.saveData.postValue(true)
            BiRules.trackEvent("click,edit,acoustics,440", protocol)
        }
        requireView().findViewById<TextView>(R.id.nextButton).setOnClickListener {
            BiRules.trackEvent("click,edit,next,440", protocol)
            // The activated flag is driven by the canConfirmData observer below; while it is false
            // a toast is shown instead of submitting.
            if (!it.isActivated)
                ToastUtils.show("配音后才能发布哦")
            else
                submitRecording()
        }
        viewModel.canConfirmData.observe(this, Observer {
            // Dimming to 0.6 is only visual; the activated flag is what the click handler checks.
            requireView().findViewById<TextView>(R.id.nextButton).alpha = if (it) 1f else 0.6f
            requireView().findViewById<TextView>(R.id.nextButton).isActivated = it
        })
        viewModel.recordSegmentsData.observe(this, Observer { list ->
            getSectionProgressView()?.setDurations(list)
            // The delete button shows only while at least one segment exists; the record button is
            // re-enabled here unless the view model reports the recorder idle.
            getAudioRecordPanel()?.setDeleteBtnVisible(list.isNotEmpty())
            getAudioRecordPanel()?.setRecordEnabled(!viewModel.recordingIdle)
        })
        viewModel.recordProgress.observe(this, Observer {
            getSectionProgressView()?.recordingDuration = it
            // Shows the saved audio length plus the live take, so audioDuration 5000 and progress
            // 1200 display 6200.
            val total = viewModel.audioDuration + it
            viewModel.duration
            getAudioRecordPanel()?.setRecordDuration(total)
        })
        viewModel.singleEvent.observe(this, Observer {
            if (it) {
                openPublish()
            }
        })
        viewModel.enabledToolsData.observe(this, Observer {
            // The voice setting tab is shown if the list contains any of 1, 2 or 3; a list of [2]
            // shows it, while an empty list or [4] hides it.
            val bgmVisible = it.contains(3)
            val soundVisible = it.contains(2)
            val culVisible = it.contains(1)
            requireView().findViewById<EditorTabView>(R.id.voiceSettingBtn).visibility =
                    if (bgmVisible || soundVisible || culVisible) View.VISIBLE else View.GONE
        })
        viewModel.bgmPathData.observe(this, Observer {
            onTitleChanged(it)
        })
        viewModel.audioPathData.observe(this, Observer {
            updateAudioButton(it)
        })
        viewModel.stateData.observe(this, Observer {
            onSectionChanged(it)
        })
        viewModel.indexData.observe(this, Observer {
            onRecordDurationChanged(it)
        })
        viewModel.selectedData.observe(this, Observer {
            onVolumeChanged(it)
        })
        // This and the next two observers pair a boolean flag with one panel layout: true slides
        // it in, false slides it out.
        viewModel.save.observe(this, Observer {
            if (it) {
                showPanel(R.layout.editor_panel_voice_setting)
            } else {
                hidePanel(R.layout.editor_panel_voice_setting)
            }
        })
        viewModel.recording.observe(this, Observer {
            if (it) {
                showPanel(R.layout.editor_panel_audio_record)
            } else {
                hidePanel(R.layout.editor_panel_audio_record)
            }
        })
        viewModel.preview.observe(this, Observer {
            if (it) {
                showPanel(R.layout.editor_panel_bgm)
            } else {
                hidePanel(R.layout.editor_panel_bgm)
            }
        })
        // Calling getAudioRecordPanel here already builds and attaches the record panel if no
        // earlier call did, so the start and stop callbacks are wired before any recording.
        val recordPanel = getAudioRecordPanel()
        if (recordPanel != null) {
            recordPanel.onRecordStarted = ::onRecordStart
            recordPanel.onRecordStopped = ::onRecordStop
        }
    }

    protected open fun updateAudioButton(path: String?) {
        requireView().findViewById<EditorTabView>(R.id.audioRecordBtn).isActivated = !path.isNullOrBlank()
    }

    protected open fun onPanelShow(id: Int) {
        Log.i("BaseEditFragment", "onPanelShow:$id")
    }

    protected open fun onPanelHide(id: Int) {
        Log.i("BaseEditFragment", "onPanelHide:$id")
    }

    private fun attachPanel(panel: BasePanel) {
        (panel.parent as? ViewGroup)?.removeView(panel)
        requireView().findViewById<ConstraintLayout>(R.id.rootLayout).addView(panel)
        // Adding to a ConstraintLayout gives the child ConstraintLayout params, so this cast
        // holds; the constraints then pin the panel to the bottom edge at full width.
        val params = panel.layoutParams as ConstraintLayout.LayoutParams
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        panel.bind(this, viewModel)
        // Routes the panel's own visibility changes to the overridable hooks, tagged with the
        // panelId that getOrCreatePanel sets before attaching.
        panel.onVisibleChange = {
            if (it) {
                onPanelShow(panel.panelId)
            } else {
                onPanelHide(panel.panelId)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : BasePanel> getOrCreatePanel(id: Int): T {
        // A panel is created at most once per id and reused afterwards; an id the factory cannot
        // build throws instead of returning null.
        var panel: BasePanel? = panels[id]
        if (panel == null) {
            panel = PanelFactory.createPanel(
                requireContext(),
                id, requireView().findViewById<ConstraintLayout>(R.id.rootLayout)
            )?.also {
                it.panelId = id
                attachPanel(it)
                panels[id] = it
            } ?: throw IllegalArgumentException("不支持的类型")
        }
        // The cast is unchecked, so asking for the wrong panel type fails only where the result is
        // used.
        return panel as T
    }

    protected fun isAnyPanelVisible(): Boolean {
        return panels.values.any { it.shown }
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    open fun isRecording(): Boolean {
        // Returns false when there is no recorder.
        return viewModel.recorder?.deleteLastSection() ?: false
    }

    /**
     * Clears the recorder's sections, deletes the saved audio file if it is on disk, forgets the
     * file path and scroll data, then asks the view model to recompute whether the work can be
     * confirmed.
     */
    open fun discardRecording() {
        viewModel.recorder?.deleteAllSections()
        val worksInfo = viewModel.worksInfo
        val audioFile = worksInfo.audioFile
        if (audioFile != null) {
            val file = File(audioFile)
            if (file.exists()) {
                file.delete()
            }
        }
        worksInfo.audioFile = null
        worksInfo.scrollData = null
        viewModel.updateConfirmEnabled()
    }

    private fun toggleRecord() {
        val panel = getAudioRecordPanel() ?: return
        // The record button stays disabled through the whole toggle; only a failed start
        // re-enables it here, and otherwise the segments observer or the countdown callback turns
        // it back on.
        panel.setRecordEnabled(false)
        // An activated record button means a take is in progress, so this branch suspends it
        // instead of starting one.
        if (panel.findViewCached<ImageView>(R.id.recordBtn)!!.isActivated) {
            BiRules.trackEvent("click,edit_dub_pop,action,441", protocol, "suspend")
            onDubSuspended()
            getAudioRecordPanel()?.setRecordBtnActivited(false)
            viewModel.stopManualRecord()
        } else {
            val started = viewModel.startRecording()
            if (started) {
                BiRules.trackEvent("click,edit_dub_pop,action,441", protocol, "start")
                onDubStarted()
            } else {
                panel.setRecordEnabled(true)
            }
        }
    }

    private fun startCountDown() {
        // Without a countdown view nothing happens, so the first press neither records nor
        // re-enables anything.
        if (view?.findViewById<SVGAImageView>(R.id.countDownView) != null) {
            getAudioRecordPanel()?.setRecordEnabled(false)
            requireView().findViewById<SVGAImageView>(R.id.countDownView).callback = object :
                SVGACallback {
                override fun onStep(percentage: Double) {}

                override fun onFinished() {
                    // toggleRecord disables the record button, so it is re-enabled afterwards and
                    // the animation view is then hidden.
                    toggleRecord()
                    getAudioRecordPanel()?.setRecordEnabled(true)
                    requireView().findViewById<SVGAImageView>(R.id.countDownView).visibility = View.GONE
                }
            }
            requireView().findViewById<SVGAImageView>(R.id.countDownView).visibility = View.VISIBLE
            requireView().findViewById<SVGAImageView>(R.id.countDownView)
                .startAnimation()
        }
    }

    protected open fun onRecordReady() {
        Logger.info("BaseEditFragment", "onRecordReady:audioRecord.isReady")
        // Called from onResume, so the record button is enabled each time the screen comes back to
        // the foreground.
        getAudioRecordPanel()?.findViewCached<ImageView>(R.id.recordBtn)?.isEnabled = true
    }

    protected open fun onTitleChanged(title: String?) {}

    protected open fun onSectionChanged(index: Int) {
    }

    protected open fun onRecordDurationChanged(index: Int) {
    }

    protected open fun onVolumeChanged(selected: Int) {
    }

    protected open fun onDubStarted() {}

    protected open fun onDubSuspended() {}

    protected open fun onRecordStart() {
        view?.keepScreenOn = true
    }

    protected open fun onRecordStop() {
        view?.keepScreenOn = false
    }

    /**
     * Creates the record panel on first call; an unsupported id throws from getOrCreatePanel
     * rather than returning null.
     */
    fun getAudioRecordPanel(): AudioRecordPanel? {
        return getOrCreatePanel<AudioRecordPanel>(R.layout.editor_panel_audio_record)
    }

    private fun getSectionProgressView(): SectionProgressView? {
        return getAudioRecordPanel()?.findViewCached(R.id.sectionProgressBar)
    }

    protected fun showConfirmDialog(confirm: () -> Unit) {
        FlashAlertDialog.showConfirm(context!!, getConfirmMessage(), "", confirm)
    }

    protected open fun getConfirmMessage(): CharSequence {
        return "确认要删除上一段录音吗？删除无法恢复哦~"
    }

    protected fun showPanel(id: Int) {
        getOrCreatePanel<BasePanel>(id).show()
    }

    /**
     * Hiding a panel that was never shown still creates and attaches it first.
     */
    protected fun hidePanel(id: Int) {
        val panel = getOrCreatePanel<BasePanel>(id)
        // The panel is marked hidden and its hooks fire at once; the slide down by its own height
        // then runs for 200 ms before HidePanelRunnable executes.
        panel.shown = false
        panel.onVisibleChange?.invoke(false)
        panel.animate()
            .translationY(panel.height.toFloat())
            .setDuration(200)
            .withEndAction(BasePanel.HidePanelRunnable(panel))
            .start()
    }

    /**
     * With no recorded audio path, the publish flow is triggered straight through singleEvent and
     * no processing runs.
     */
    protected fun submitRecording() {
        val path = viewModel.lastAudioPath
        if (path == null) {
            viewModel.singleEvent.setValue(true)
            return
        }
        // The processing flag is set true before work starts and cleared here only on error; the
        // success path is left to AudioSetConsumer.
        viewModel.processingData.setValue(true)
        // The pitch shift and path mapping run on the io scheduler and the result is delivered on
        // the main thread; the subscription is stored in pendingDisposable.
        viewModel.pendingDisposable = Single.just(path)
            .map { output -> File(EditorViewModel.processPitch(output, viewModel.effectType.pitch)) }
            .map(viewModel.AudioPathMapper())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                viewModel.processingData.setValue(false)
            }
            .subscribe(viewModel.AudioSetConsumer())
    }

    protected open fun openPublish() {
        val worksInfo = viewModel.worksInfo
        // Request code 1 is the one onActivityResult checks for the publish result.
        val intent = PublishActivity.createIntent(requireActivity(), worksInfo.workId, worksInfo.type, false)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Only a successful publish result is handled here; a cancelled one falls through to
            // the superclass.
            requestCode == 1 && resultCode == Activity.RESULT_OK -> {
                activity?.apply {
                    // When the view model's index is 1, the published FeedData in the "data" extra
                    // opens the reading screen, chosen by FeedRepository.isNewReadStyle; otherwise
                    // the result is passed back to whoever opened this activity.
                    if (viewModel.index == 1) {
                        data?.getParcelableExtra<FeedData>("data")?.let { feedData ->
                            if (FeedRepository.isNewReadStyle()) {
                                AppRouter.startV3Read(AppRouter.currentContext(), feedData)
                            } else {
                                AppRouter.startRead(AppRouter.currentContext(), feedData)
                            }
                        }
                    } else {
                        setResult(Activity.RESULT_OK, data)
                    }
                    // Either way the host activity finishes and fades out instead of playing its
                    // normal exit animation.
                    finish()
                    overridePendingTransition(R.anim.no_anim, android.R.anim.fade_out)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onResume() {
        super.onResume()
        onRecordReady()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops any manual recording, so a take never keeps running in the
        // background.
        viewModel.stopManualRecord()
    }

    companion object
}
