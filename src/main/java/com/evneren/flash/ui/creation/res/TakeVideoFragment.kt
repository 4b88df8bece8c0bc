/*
 * A camera tab that either takes a photo or records a video in sections, and switches between the
 * two when the shared view model's step becomes 3 or 4. onAttach builds the recorder and its six
 * settings, reusing a draft's settings when one matches draftTag. prepareRecorder then attaches a
 * preview view and prepares the recorder once the fragment is resumed and camera permission is
 * held. Record taps begin and end sections, and finishSection pushes running totals onto
 * sectionDurations and sectionVideoDurations, which onSectionDecreased pops again. Concatenation
 * joins the sections, scans the result into the gallery and imports it; if a section is still
 * recording, the join waits in pendingAction until onRecordStopped runs it.
 */
package com.evneren.flash.ui.creation.res

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.almenex.common.utils.Interpolators
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.dialog.ProgressDialog
import com.evneren.flash.ui.creation.view.CameraPreviewView
import com.evneren.flash.ui.creation.view.SectionProgressBar
import com.evneren.flash.utils.Gallery
import com.evneren.flash.utils.MixAudioUtils
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.core.utils.ToastUtils
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLCameraSetting
import com.qiniu.pili.droid.shortvideo.PLDraftBox
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting
import com.qiniu.pili.droid.shortvideo.PLFocusListener
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting
import com.qiniu.pili.droid.shortvideo.PLRecordSetting
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import kotlinx.android.synthetic.main.fragment_take_video.*
import java.io.File
import java.util.Stack

@BiPage(
    displayEvent = "disp_022",
    quitEvent = "quit_022"
)
class TakeVideoFragment : ResTabFragment() {
    private lateinit var permissionVM: PermissionViewModel
    private lateinit var resSelectorViewModel: ResSelectorViewModel

    /**
     * Stays null until prepareRecorder creates the preview, so every use goes through ?.
     */
    private var cameraView: CameraPreviewView? = null
    private lateinit var mGestureDetector: GestureDetector

    private lateinit var mShortVideoRecorder: PLShortVideoRecorder
    private var videoMode = false
    /**
     * The setter ends the previous animator and strips its listeners before storing the new one.
     * Assigning null therefore stops the recording pulse, and a replaced animator can no longer
     * scale recordingAnimView.
     */
    private var recordingAnimator: ValueAnimator? = null
        set(value) {
            field?.end()
            field?.removeAllUpdateListeners()
            field?.removeAllListeners()
            field = value
        }

    /**
     * Every touch on the preview is fed to mGestureDetector and reported as consumed.
     * mGestureDetector is built in onAttach, which comes before any preview exists.
     */
    private fun setCameraView(f: CameraPreviewView) {
        cameraView = f
        f.setOnTouchListener { _, event ->
            mGestureDetector.onTouchEvent(event)
            true
        }
    }

    private var recordRequested = false
    /**
     * Set once the preview view is added and prepare has been called. It stops a second preview
     * being added and lets onResume schedule resumeRecorder only after preparation.
     */
    private var previewPrepared = false
    lateinit var fileConfig: AppDirectories

    override fun onAttach(context: Context) {
        super.onAttach(context)
        permissionVM = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
            .get(PermissionViewModel::class.java)
        resSelectorViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)
            .get(ResSelectorViewModel::class.java)
        // Re-runs preparation when camera permission is granted. The guard in prepareRecorder
        // returns at once on later emissions after the preview is prepared.
        permissionVM.cameraGranted.observe(this, Observer {
            prepareRecorder()
        })
        mShortVideoRecorder = PLShortVideoRecorder()
        mShortVideoRecorder.setRecordStateListener(recordStateListener)
        // A missing argument gives an empty tag, and that same tag is used for the draft lookup
        // and by saveDraft.
        draftTag = arguments?.getString("draftTag") ?: ""
        val draft = PLDraftBox.getInstance(requireContext()).getDraftByTag(draftTag)
        // When a draft exists, all six settings come from it, so recording continues with the
        // draft's camera, audio, encoding, duration and beauty configuration.
        if (draft != null) {
            cameraSetting = draft.cameraSetting
            microphoneSetting = draft.microphoneSetting
            videoEncodeSetting = draft.videoEncodeSetting
            audioEncodeSetting = draft.audioEncodeSetting
            recordSetting = draft.recordSetting
            faceBeautySetting = draft.faceBeautySetting
        } else {
            // 摄像头采集设置
            cameraSetting = PLCameraSetting().apply {
                cameraId = PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
                setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9)
                setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1080P)
            }
            // 麦克风采集设置
            microphoneSetting = PLMicrophoneSetting().apply {
                isAECEnabled = true
                isNSEnabled = true
            }
            // 编码设置
            videoEncodeSetting = PLVideoEncodeSetting(this.context).apply {
                setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_3)
                setPreferredEncodingSize(1080, 1920)
                encodingBitrate = 4 * 1024 * 1024
            }
            // 音频编码设置
            audioEncodeSetting = PLAudioEncodeSetting()
            // 视频录制格式、码率等设置
            recordSetting = PLRecordSetting().apply {
                // The same maximum sizes sectionProgressBar in onViewCreated and caps the total
                // computed in onSectionIncreased.
                maxRecordDuration =
                    resSelectorViewModel.creationRepo.creationConfig.videoRecordDurationMs.toLong()
                setRecordSpeedVariable(false)
                videoCacheDir = File(fileConfig.videoDir, "cache")
                // The output file goes in the public Movies directory, named from the time of
                // attach formatted by ResTabs.dateFormat, e.g. VIDEO_<formatted time>.mp4.
                videoFilepath = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                    "VIDEO_" + ResTabs.dateFormat.format(System.currentTimeMillis()) + ".mp4"
                ).absolutePath
            }
            // 美颜设置
            faceBeautySetting = PLFaceBeautySetting(0.5f, 0.5f, 0.5f)
        }
        mGestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // Stores the top-left corner that centres the indicator on the tap. For
                    // example, a tap at (300, 500) with an 80x80 indicator gives margins 260 and
                    // 460, which onManualFocusStart applies.
                    focusX = e.x.toInt() - focusIndicator.width / 2
                    focusY = e.y.toInt() - focusIndicator.height / 2
                    mShortVideoRecorder.manualFocus(
                        focusIndicator.width,
                        focusIndicator.height,
                        e.x.toInt(),
                        e.y.toInt()
                    )
                    return false
                }
            })
        // Created here because concatSections shows it and onDestroy dismisses it, and both can
        // run after onAttach only.
        progressDialog = ProgressDialog(context, 0)
    }

    /**
     * Both the tab id and the tab name follow videoMode, which only showVideoMode and
     * showPhotoMode change.
     */
    override fun getTabId(): String {
        return if (videoMode) {
            "video_tab"
        } else {
            "photo_tab"
        }
    }

    override fun getTabName(): String {
        return if (videoMode) {
            getString(R.string.res_selector_tab_take_video)
        } else {
            getString(R.string.res_selector_tab_take_photo)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_take_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MixAudioUtils.disableStaticBooleanFlag()

        // With recorded sections, a single take_vedio close event is sent. Otherwise a theme close
        // event is sent, tagged with the current tab.
        takeVideoTitleBar.onBackClickListener = {
            if (sectionProgressBar.hasSections()) {
                BiRules.trackEvent("click,take_vedio,shut,420")
            } else {
                BiRules.trackEvent(
                    "click,theme,shut,400",
                    if (videoMode) {
                        ResTabs.videoTab
                    } else {
                        ResTabs.photoTab
                    }
                )
            }
            false
        }

        btnConcat.setOnClickListener(View.OnClickListener {
            concatSections()
            BiRules.trackEvent("click,take_vedio,complete,420")
        })
        // Clears old sections and sizes the bar to recordSetting.maxRecordDuration, with its first
        // mark at 1000 ms.
        sectionProgressBar.reset()
        sectionProgressBar.setFirstPointTime(1000L)
        sectionProgressBar.setup(context, recordSetting.maxRecordDuration)
        btnSwitchFlash.setOnClickListener { toggleFlash() }
        btnSwitchCamera.setOnClickListener { switchCamera() }
        // In video mode the button toggles between ending and beginning a section. In photo mode
        // it captures a single preview frame.
        btnRecord.setOnClickListener {
            if (videoMode) {
                if (sectionRecording) {
                    finishSection()
                    BiRules.trackEvent("click,take_vedio,action,420", "suspend")
                } else {
                    recordRequested = true
                    startSection()
                    if (sectionProgressBar.hasSections()) {
                        BiRules.trackEvent("click,take_vedio,action,420", "start")
                    } else {
                        BiRules.trackEvent(
                            "click,theme,shot,400",
                            ResTabs.videoTab
                        )
                    }
                }
            } else {
                BiRules.trackEvent(
                    "click,theme,shot,400",
                    ResTabs.photoTab
                )
                capturePhoto()
            }
        }
        // deleteLastSection runs only from the dialog's confirm callback, while the analytics
        // event is sent on every tap.
        btnDelete.setOnClickListener {
            FlashAlertDialog.showConfirm(
                requireContext(),
                "删除上一段视频？",
                "删除",
                { deleteLastSection() }
            )
            BiRules.trackEvent(
                "click,take_vedio,dele_ahead,420"
            )
        }
        // Puts the controls in their idle state before any recording has started.
        updateRecordingUi(false)
        sectionProgressBar.setCornerRadius(-1f)
        // Step 4 shows video mode and step 3 shows photo mode. Any other step leaves the current
        // mode as it is.
        viewModel.stepStateLive.observe(this, Observer { step ->
            if (step == 4) {
                showVideoMode()
            } else if (step == 3) {
                showPhotoMode()
            }
        })
        // Returns early unless the fragment is already resumed, and onResume repeats the call.
        prepareRecorder()
    }

    private var focusX = 0
    private var focusY = 0
    private var flashOn = false
    /**
     * True from a successful beginSection until finishSection. It decides what a record tap,
     * onPause and concatSections do.
     */
    private var sectionRecording = false
    /**
     * Wall-clock time at which the current section began; finishSection derives the section length
     * from it.
     */
    private var sectionStartTime = 0L
    /**
     * 每个分段结束时的累计时长，单位：毫秒
     */
    private val sectionDurations = Stack<Long>()
    /**
     * A parallel stack of running totals in video time, which is the recorded time divided by
     * speedRatio. With speedRatio at 1.0 both stacks hold equal values.
     */
    private val sectionVideoDurations = Stack<Double>()
    private val speedRatio = 1.0f

    /**
     * Recorder callbacks that touch views wrap that work in runOnUiThread, so the views are
     * changed on the main thread.
     */
    private val recordStateListener = object : PLRecordStateListener {
        override fun onSectionDecreased(
            p0: Long,
            p1: Long,
            p2: Int
        ) {
            // A deleted section pops the progress bar and the top of both stacks. Clearing
            // concatRequested lets the next record tap begin a new section instead of
            // concatenating. p2 is passed on as the remaining segment count.
            sectionProgressBar.removeLastSection()
            if (!sectionVideoDurations.isEmpty()) {
                sectionVideoDurations.pop()
            }
            if (!sectionDurations.isEmpty()) {
                sectionDurations.pop()
            }
            concatRequested = false
            val lastDurationMs = if (sectionVideoDurations.isEmpty()) {
                0.0
            } else {
                sectionVideoDurations.peek()
            }
            updateButtons(p2)
        }

        override fun onError(p0: Int) {
            Logger.error("TakeVideoFragment", "onError:" + p0)
        }

        override fun onRecordStopped() {
            // Saves the draft, restores the idle UI, then runs pendingAction once and clears it.
            // One example is a concat deferred by concatSections.
            saveDraft()
            activity?.runOnUiThread {
                updateRecordingUi(false)
                pendingAction?.run()
                pendingAction = null
            }
        }

        override fun onDurationTooShort() {
            ToastUtils.show(R.string.toast_record_video_too_short)
        }

        override fun onSectionRecording(
            p0: Long,
            dur: Long,
            p2: Int
        ) {
            activity?.runOnUiThread {
                // Shows whole seconds by integer division, e.g. dur 2750 shows "2S". The draft is
                // saved on every progress callback.
                recordDurationTextView.text = "${dur / 1000}S"
            }
            saveDraft()
        }

        override fun onSectionIncreased(
            incDuration: Long,
            totalDuration: Long,
            p2: Int
        ) {
            val lastDurationMs = if (sectionVideoDurations.isEmpty()) {
                0.0
            } else {
                sectionVideoDurations.peek()
            }
            // For example, with a previous total of 14000 ms, an increase of 2000 ms and a maximum
            // of 15000 ms, the sum 16000 is capped to 15000. realDuration is only logged.
            val sectionDuration = incDuration / speedRatio
            val realDuration = if (sectionDuration + lastDurationMs >= recordSetting.maxRecordDuration) {
                recordSetting.maxRecordDuration.toDouble()
            } else {
                sectionDuration + lastDurationMs
            }
            Log.d(
                "TakeVideoFragment",
                "videoSectionDuration: " + realDuration + "; incDuration: " + incDuration
            )
            updateButtons(p2)
        }

        override fun onRecordStarted() {
            saveDraft()
            activity?.runOnUiThread {
                updateRecordingUi(true)
            }
        }

        override fun onReady() {
            // The focus listener is registered only once the recorder reports it is ready.
            mShortVideoRecorder.setFocusListener(focusListener)
        }

        override fun onRecordCompleted() {
            activity?.runOnUiThread {
                // Closes the running section and then asks for concatenation. requestConcat leaves
                // concatRequested set, so later record taps concatenate again instead of
                // recording.
                finishSection()
                requestConcat()
            }
        }

        // Delete and concat are shown when the count is above zero and made INVISIBLE otherwise.
        private fun updateButtons(segmentCount: Int) {
            activity?.runOnUiThread {
                btnDelete.visibility = if (segmentCount > 0) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                btnConcat.visibility = btnDelete.visibility
            }
        }
    }

    private fun finishSection() {
        // Section length is measured by wall clock from sectionStartTime. For example, a stack top
        // of 3000 and a section of 2500 ms pushes 5500 onto sectionDurations, and the same 5500.0
        // onto sectionVideoDurations while speedRatio is 1.0.
        val sectionRecordDuration =
            System.currentTimeMillis() - sectionStartTime
        val totalDurationMs =
            (if (sectionDurations.isEmpty()) {
                0L
            } else {
                sectionDurations.peek()
            }) + sectionRecordDuration
        val sectionVideoDuration = sectionRecordDuration / speedRatio
        val totalVideoDurationMs = sectionVideoDurations.let { durations ->
            (if (durations.isEmpty()) {
                0.0
            } else {
                durations.peek()
            }) + sectionVideoDuration.toDouble()
        }
        sectionDurations.push(totalDurationMs)
        sectionVideoDurations.push(totalVideoDurationMs)
        // The bar shows the video-time total when variable speed is on, and the wall-clock total
        // otherwise.
        if (recordSetting.IsRecordSpeedVariable()) {
            Log.d(
                "TakeVideoFragment",
                "SectionRecordDuration: " + sectionRecordDuration + "; sectionVideoDuration: " + sectionVideoDuration +
                        "; totalVideoDurationMs: " + totalVideoDurationMs + "Section count: " + sectionVideoDurations.size
            )
            sectionProgressBar.setProgress(totalVideoDurationMs.toLong())
        } else {
            sectionProgressBar.setProgress(totalDurationMs)
        }
        sectionProgressBar.setCurrentState(SectionProgressBar.State.PAUSE)
        mShortVideoRecorder.endSection()
        sectionRecording = false
        cameraView?.keepScreenOn = false
    }

    override fun onDestroy() {
        // The dialog is dismissed first. Any exception from destroying the recorder is ignored so
        // the destroy still completes.
        progressDialog.dismiss()
        try {
            mShortVideoRecorder.destroy(true)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onPause() {
        // An active section is closed first so its totals are pushed. Removing resumeRecorder
        // keeps the delayed resume posted by onResume from firing after the pause.
        if (sectionRecording) {
            finishSection()
        }
        cameraView?.removeCallbacks(resumeRecorder)
        try {
            mShortVideoRecorder.pause()
        } catch (e: Exception) {
            Logger.errorWithThrowable("TakeVideoFragment", "onPause", e)
        }
        super.onPause()
    }

    private fun prepareRecorder() {
        // Needs a resumed fragment and camera permission. previewPrepared limits the setup to once
        // per fragment instance.
        if (previewPrepared || !isResumed || !hasCameraPermission()) {
            return
        }
        setCameraView(CameraPreviewView(requireContext()))
        // Inserted at index 0 at full size (-1 is MATCH_PARENT), so the layout's other children
        // draw above the preview.
        rootLayout.addView(cameraView, 0, ViewGroup.LayoutParams(-1, -1))
        previewPrepared = true
        mShortVideoRecorder.prepare(
            cameraView,
            cameraSetting,
            microphoneSetting,
            videoEncodeSetting,
            audioEncodeSetting,
            faceBeautySetting,
            recordSetting
        )
    }

    private fun hasCameraPermission(): Boolean {
        // Before Android M, permissions are granted at install time, so no runtime check is made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(
            requireContext(), Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private val resumeRecorder = Runnable {
        mShortVideoRecorder.resume()
    }

    override fun onResume() {
        super.onResume()
        prepareRecorder()
        // The recorder is resumed 500 ms later through the posted runnable, and only after
        // preparation has happened.
        if (previewPrepared) {
            cameraView?.postDelayed(
                resumeRecorder, 500L
            )
        }
    }

    private fun concatSections() {
        // While a section is recording, the join is stored as pendingAction and the section is
        // ended. onRecordStopped then reruns this method with sectionRecording false.
        if (sectionRecording) {
            pendingAction = Runnable {
                concatSections()
            }
            finishSection()
            return
        }
        progressDialog.show()
        mShortVideoRecorder.concatSections(object : PLVideoSaveListener {
            override fun onSaveVideoCanceled() {
                progressDialog.dismiss()
            }

            override fun onProgressUpdate(p0: Float) {
                progressDialog.setProgress((p0 * 100).toInt())
            }

            override fun onSaveVideoSuccess(path: String?) {
                // Returns without importing if the fragment is detached or no path is given.
                val ctx = context ?: return
                path ?: return
                val file = File(path)
                // After the gallery scan, a null uri shows a failure toast. Otherwise the file is
                // imported with the encoding size and the last cumulative wall-clock duration, in
                // milliseconds, as its duration.
                Gallery.MediaQuery.scanFile(ctx, file) { _, uri ->
                    progressDialog.dismiss()
                    if (uri == null) {
                        ToastUtils.show("保存视频失败")
                    } else {
                        viewModel.importVideo(
                            ctx,
                            file,
                            videoEncodeSetting.videoEncodingWidth,
                            videoEncodeSetting.videoEncodingHeight,
                            sectionDurations.peek().toInt()
                        )
                    }
                }
                Logger.info(
                    "TakeVideoFragment",
                    "concatVideo:file=$file, size=" + file.length() / 1024L + "Kb"
                )
            }

            override fun onSaveVideoFailed(errorCode: Int) {
                ToastUtils.show("视频合并失败")
                progressDialog.dismiss()
            }
        })
    }

    override fun onStop() {
        // Cancels any concatenation still running when the fragment stops. Exceptions are ignored.
        super.onStop()
        try {
            mShortVideoRecorder.cancelConcat()
        } catch (e: Exception) {
        }
    }

    /**
     * Set by requestConcat and cleared when a section is deleted or a delete fails. While it is
     * true, startSection concatenates instead of recording.
     */
    private var concatRequested: Boolean = false
    fun requestConcat() {
        concatRequested = true
        concatSections()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 12 imports every returned path as images. Request code 11 imports only the
        // first item as a video with duration 0.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK && data != null) {
            val mediaItemList =
                data.getParcelableArrayListExtra<Gallery.MediaItem>("items")
            viewModel.importImages(
                requireContext(),
                mediaItemList.map { it.path }
            )
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
            val mediaItemList =
                data.getParcelableArrayListExtra<Gallery.MediaItem>("items")
            val mediaItem = mediaItemList.first()
            viewModel.importVideo(
                requireContext(),
                File(mediaItem.path),
                width = mediaItem.width,
                height = mediaItem.height,
                duration = 0
            )
        }
    }

    private val focusListener = object : PLFocusListener {
        override fun onAutoFocusStop() {
            Log.i("TakeVideoFragment", "onAutoFocusStop")
        }

        override fun onManualFocusStop(success: Boolean) {
            // The indicator state moves from 0 to 1 in onManualFocusStart and from 1 to 2 here. A
            // stop is therefore shown only after a start was shown, scaling back to 1 over 200 ms
            // with the focused or failed drawable.
            if (success) {
                if (focusIndicator.state == 1) {
                    focusIndicator.visibility = View.VISIBLE
                    focusIndicator.setBackgroundResource(R.drawable.ic_focus_focused)
                    focusIndicator.animate().withLayer()
                        .setDuration(200)
                        .scaleX(1f)
                        .scaleY(1f)
                        .withEndAction(focusIndicator.endAction)
                    focusIndicator.state = 2
                }
            } else {
                if (focusIndicator.state == 1) {
                    focusIndicator.visibility = View.VISIBLE
                    focusIndicator.setBackgroundResource(R.drawable.ic_focus_failed)
                    focusIndicator.animate().withLayer()
                        .setDuration(200)
                        .scaleX(1f)
                        .scaleY(1f)
                        .withEndAction(focusIndicator.endAction)
                    focusIndicator.state = 2
                }
            }
        }

        override fun onAutoFocusStart() {
            Log.i("TakeVideoFragment", "onAutoFocusStart")
        }

        override fun onManualFocusStart(success: Boolean) {
            // Moves the indicator to the margins stored by the tap. Only from state 0 does it
            // start the 1000 ms grow to 1.5 and move to state 1. When focus cannot start, the
            // indicator is reset instead.
            if (success) {
                Log.i("TakeVideoFragment", "manual focus begin success")
                val layoutParams = focusIndicator.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.leftMargin = focusX
                layoutParams.topMargin = focusY
                focusIndicator.layoutParams = layoutParams
                focusIndicator.requestLayout()
                if (focusIndicator.state == 0) {
                    focusIndicator.visibility = View.VISIBLE
                    focusIndicator.setBackgroundResource(R.drawable.ic_focus_focusing)
                    focusIndicator.animate().withLayer()
                        .setDuration(1000)
                        .scaleX(1.5f)
                        .scaleY(1.5f)
                    focusIndicator.state = 1
                }
            } else {
                focusIndicator.reset()
                Log.i("TakeVideoFragment", "manual focus not supported")
            }
        }

        override fun onManualFocusCancel() {
            Log.i("TakeVideoFragment", "manual focus canceled")
            focusIndicator.reset()
        }
    }

    /**
     * 摄像头采集设置
     */
    private lateinit var cameraSetting: PLCameraSetting

    /**
     * 麦克风采集设置
     */
    private lateinit var microphoneSetting: PLMicrophoneSetting

    /**
     * 视频录制格式、码率等设置
     */
    private lateinit var recordSetting: PLRecordSetting

    /**
     * 编码设置
     */
    private lateinit var videoEncodeSetting: PLVideoEncodeSetting

    /**
     * 音频编码设置
     */
    private lateinit var audioEncodeSetting: PLAudioEncodeSetting

    /**
     * 美颜设置
     */
    private lateinit var faceBeautySetting: PLFaceBeautySetting

    private lateinit var progressDialog: ProgressDialog
    private fun toggleFlash() {
        // The button's activated state mirrors flashOn. The analytics event depends on whether
        // sections exist, like the other buttons.
        flashOn = !flashOn
        mShortVideoRecorder.setFlashEnabled(flashOn)
        btnSwitchFlash.isActivated = flashOn
        val tabName = if (videoMode) {
            ResTabs.videoTab
        } else {
            ResTabs.photoTab
        }
        val state = if (flashOn) {
            "on"
        } else {
            "off"
        }
        if (sectionProgressBar.hasSections()) {
            BiRules.trackEvent("click,take_vedio,flash_lamp,420", state)
        } else {
            BiRules.trackEvent("click,theme,flash_lamp,400", tabName, state)
        }
    }

    private fun switchCamera() {
        mShortVideoRecorder.switchCamera()
        focusIndicator.reset()
        // The flash button is enabled only when cameraSetting reports the back camera.
        val isRear =
            cameraSetting.cameraId == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
        btnSwitchFlash.isEnabled = isRear
        val tabName = if (videoMode) {
            ResTabs.videoTab
        } else {
            ResTabs.photoTab
        }
        val position = if (isRear) {
            "postposition"
        } else {
            "preposition"
        }
        if (sectionProgressBar.hasSections()) {
            BiRules.trackEvent("click,take_vedio,camera_lens,420", position)
        } else {
            BiRules.trackEvent("click,theme,camera,400", tabName, position)
        }
    }

    private fun startSection() {
        // After a concat request, a record tap repeats the concatenation instead of beginning a
        // new section.
        if (concatRequested) {
            requestConcat()
            return
        }
        // The recording flags and keep-screen-on are set only when beginSection succeeds.
        // Otherwise a toast is shown and the state is left idle.
        if (mShortVideoRecorder.beginSection()) {
            cameraView?.keepScreenOn = true
            sectionRecording = true
            sectionStartTime = System.currentTimeMillis()
            btnRecord.isActivated = true
            sectionProgressBar.setCurrentState(SectionProgressBar.State.START)
        } else {
            ToastUtils.show("视频拍摄失败了")
        }
    }

    private fun capturePhoto() {
        // The captured frame arrives in FrameCaptureListener, which imports it through this
        // fragment's view model.
        mShortVideoRecorder.captureFrame(
            FrameCaptureListener(
                this
            )
        )
    }

    /**
     * 删除最后一个片段
     */
    private fun deleteLastSection() {
        // On failure, concatRequested is cleared and a toast is shown. On success, the stacks and
        // the bar are updated later by onSectionDecreased.
        if (!mShortVideoRecorder.deleteLastSection()) {
            concatRequested = false
            ToastUtils.show("删除视频失败")
        }
    }

    private fun updateRecordingUi(recording: Boolean) {
        // Options are hidden, and the duration text and pulse are shown, only while recording in
        // video mode.
        cameraOptionLayout.visibility = if (recording && videoMode) {
            View.GONE
        } else {
            View.VISIBLE
        }
        recordDurationTextView.visibility = if (recording && videoMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        recordingAnimator = if (recording && videoMode) {
            // The pulse scales between 1 and 1.3, reversing every 500 ms without end. The property
            // setter stops the previous pulse.
            ValueAnimator.ofFloat(1f, 1.3f).apply {
                addUpdateListener {
                    val v = it.animatedValue as Float
                    recordingAnimView?.scaleX = v
                    recordingAnimView?.scaleY = v
                }
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 500
                interpolator = Interpolators.sineInOut
                start()
            }
        } else {
            null
        }
        recordingAnimView.visibility = if (recording && videoMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        btnRecord.isActivated = recording
        // Concat is visible while recording video or when any finished section exists. Delete is
        // visible only when idle with sections.
        btnConcat.visibility = if (recording && videoMode || sectionDurations.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        btnDelete.visibility = if (!recording && sectionDurations.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The view model is told whether recording is in progress.
        viewModel.setSelectMode(recording)
    }

    private var draftTag: String = ""

    private fun saveDraft() {
        // Called on record start, on every progress callback and on stop, so the draft under
        // draftTag follows the recorder.
        mShortVideoRecorder.saveToDraftBox(draftTag)
    }

    private fun showVideoMode() {
        // Changes nothing if the view is gone. The analytics pause is recorded before videoMode
        // flips and the resume after it, so each is reported under its own tab.
        if (view != null) {
            if (!videoMode) {
                BiUtil.handleFragmentPause(this)
                videoMode = true
                BiUtil.handleFragmentResume(this)
            }
            btnRecord.setImageResource(R.drawable.btn_video_record)
            btnDelete.visibility = if (sectionProgressBar.hasSections()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            btnConcat.visibility = btnDelete.visibility
            sectionProgressBar.visibility = View.VISIBLE
        }
    }

    private fun showPhotoMode() {
        // Photo mode hides delete, concat and the progress bar, and flips videoMode with the same
        // analytics pause and resume order.
        if (view != null) {
            if (videoMode) {
                BiUtil.handleFragmentPause(this)
                videoMode = false
                BiUtil.handleFragmentResume(this)
            }
            btnDelete.visibility = View.GONE
            btnConcat.visibility = View.GONE
            btnRecord.setImageResource(R.drawable.btn_take_photo)
            sectionProgressBar.visibility = View.GONE
        }
    }

    /**
     * 当前分段停止录制后要执行的操作
     */
    private var pendingAction: Runnable? = null

    companion object
}
