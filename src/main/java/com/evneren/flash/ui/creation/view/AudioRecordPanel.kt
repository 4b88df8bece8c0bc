/*
 * A panel for recording dubbing audio in the editor. It mirrors EditorViewModel state on the
 * record button, the delete-last button, an animation, a segmented progress bar and a duration
 * label. It reacts only after bind has subscribed it to the view model's LiveData. durationData
 * sets the total that the label caps progress against. Record-state events drive
 * handleRecordStarted and handleRecordStopped, which also fire the onRecordStarted and
 * onRecordStopped callbacks. onConfirm and onClose save or restore the recording, calling the view
 * model directly during playback and otherwise stopping the recorder with a matching action.
 */
package com.evneren.flash.ui.creation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evneren.flash.R
import com.evneren.flash.ui.creation.editor.EditorViewModel
import com.evneren.flash.utils.EventObserver
import com.evneren.lib.core.utils.ToastUtils
import kotlinx.android.synthetic.main.view_edit_audio_record_panel.view.*
import kotlin.math.min

class AudioRecordPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePanel(context, attrs, defStyleAttr) {
    var onRecordStarted: (() -> Unit)? = null
    var onRecordStopped: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_edit_audio_record_panel, this)
        // The button stays disabled until a state event of 0 arrives or a segment update enables
        // it.
        recordBtn.isEnabled = false
    }

    private var totalDuration = 0L
    /**
     * Only setRemoveLastClear writes this flag, and it mirrors the flag into
     * removeLastBtn.isSelected.
     */
    private var removeLastClear: Boolean = false

    fun setRemoveLastClear(enable: Boolean) {
        removeLastClear = enable
        removeLastBtn.isSelected = enable
    }

    fun setRecordBtnActivited(activited: Boolean) {
        recordBtn.isActivated = activited
        if (activited) {
            recordSVGAView.visibility = VISIBLE
            recordSVGAView.startAnimation()
        } else {
            recordSVGAView.visibility = GONE
            recordSVGAView.stopAnimation()
        }
    }

    fun setDeleteBtnVisible(visible: Boolean) {
        removeLastBtn.visibility = if (visible) VISIBLE else GONE
    }

    fun setRecordEnabled(enabled: Boolean) {
        recordBtn.isEnabled = enabled
    }

    fun setRecordDuration(duration: Long) {
        val totalSec = totalDuration / 1000L
        // For example, with totalDuration 30000 and duration 32500, totalSec is 30 and currentSec
        // is min(32, 30) = 30, so the label reads "30S/30S".
        val currentSec = min(duration / 1000L, totalSec)
        durationTextView.text = "${currentSec}S/${totalSec}S"
    }

    fun setTotalDuration(duration: Long) {
        totalDuration = duration
        // This label stays until recording progress calls setRecordDuration and overwrites it.
        durationTextView.text = "可配音${duration / 1000L}秒"
    }

    override fun bind(lifecycleOwner: LifecycleOwner, viewModel: EditorViewModel) {
        super.bind(lifecycleOwner, viewModel)
        viewModel.durationData.observe(lifecycleOwner) { duration ->
            setTotalDuration(duration)
            sectionProgressBar?.maxDuration = duration.toInt()
        }
        viewModel.recordStateData.observe(lifecycleOwner, EventObserver { value ->
            when (value) {
                0 -> {
                    recordBtn.isEnabled = true
                }
                1 -> {
                    handleRecordStarted()
                }
                2 -> {
                    handleRecordStopped(viewModel)
                }
                // Disables and deactivates the button and shows a toast. The button stays disabled
                // until a later 0 event or segment update enables it again.
                3 -> {
                    recordBtn.isEnabled = false
                    setRecordBtnActivited(false)
                    ToastUtils.show("配音时长已达到上限")
                }
            }
        })

        viewModel.recordSegmentsData.observe(lifecycleOwner) { durations ->
            sectionProgressBar?.setDurations(durations)
            setDeleteBtnVisible(durations.isNotEmpty())
            // The button is enabled only while viewModel.recordingIdle is false.
            setRecordEnabled(!viewModel.recordingIdle)
        }
        viewModel.recordProgress.observe(lifecycleOwner) { duration ->
            sectionProgressBar?.recordingDuration = duration
            // The label shows audio already recorded plus the current segment's progress. For
            // example, audioDuration 8000 plus 2500 gives 10500, shown as 10 seconds.
            setRecordDuration(viewModel.audioDuration + duration)
        }
    }

    override fun onConfirm() {
        val viewModel = this.viewModel ?: return
        if (viewModel.playbackPlaying) {
            // During playback, the view model saves directly. Otherwise, SaveRecordAction is
            // passed to recorder.stop.
            this.viewModel?.saveRecordAudio()
        } else {
            viewModel.recorder?.stop(viewModel.SaveRecordAction())
        }
    }

    override fun onClose() {
        val viewModel = this.viewModel ?: return
        if (viewModel.playbackPlaying) {
            viewModel.restoreRecord()
        } else {
            viewModel.recorder?.stop(viewModel.RestoreRecordAction())
        }
        // Runs after either branch, but only when a view model is bound.
        viewModel.recordingData.value = false
    }

    private fun handleRecordStarted() {
        setRecordBtnActivited(true)
        setDeleteBtnVisible(false)
        // The button is kept enabled while recording is in progress.
        recordBtn.isEnabled = true
        onRecordStarted?.invoke()
    }

    private fun handleRecordStopped(viewModel: EditorViewModel) {
        setRecordBtnActivited(false)
        // The delete button comes back only when segmentStack holds at least one segment.
        setDeleteBtnVisible(viewModel.segmentStack.isNotEmpty())
        setRecordEnabled(!viewModel.recordingIdle)
        onRecordStopped?.invoke()
    }
}
