/*
 * Shows a comic as a scrollable ScrollLockView and records scroll positions alongside audio takes
 * through the view model's RecordManager. Each progress update from the view is passed to
 * startSegment. Each recording start pushes the current record count onto durationStack, so a take
 * can later be cut back to where it began. Hiding a panel rebinds the material, music and volumes
 * and loops auto-scroll. Showing a panel stops scrolling and sound and jumps to the last recorded
 * position.
 */
package com.evneren.flash.ui.creation.editor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import cn.almenex.common.utils.Logger
import com.fenvezo.player.comic.adapter.ComicView
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.evneren.flash.R
import com.evneren.flash.model.feed.toComicBlockList
import com.evneren.flash.ui.creation.view.ScrollLockView
import com.evneren.flash.video.RecordManager
import com.evneren.flash.video.RecordManager.Companion.startSegment

class ComicEditorFragment : BaseEditFragment() {
    companion object {
        fun newInstance(): ComicEditorFragment = ComicEditorFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Taken from the view model, so record segments outlive this fragment's view. It is set in
     * onAttach, before any view callback reads it.
     */
    private lateinit var scrollRecord: RecordManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        scrollRecord = viewModel.recordManager
    }

    private var comicView: ScrollLockView? = null
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        comicView = ScrollLockView(context!!).apply {
            placeholderRes = R.drawable.list_item_placeholder
            errorRes = R.drawable.load_failed_placeholder
        }
        return comicView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        comicView?.progressListener = object : MovieSceneView.ProgressListener {
            override fun onProgress(progress: Float) {
                scrollRecord.startSegment(progress)
            }
        }
        viewModel.worksInfoLiveData.observe(this, Observer {
            if (it == null) return@Observer
            // works of type 11 are shown from their image list
            if (it.type == 11) {
                it.imageList?.let { images ->
                    comicView?.setBlocks(images.toComicBlockList())
                }
            } else {
                val comicData = it.comicInfo?.comicData ?: return@Observer
                comicView?.setData(comicData)
            }
        })
    }

    override fun onPause() {
        comicView?.pauseAll()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only when no editor panel is open, because onPanelShow stops scrolling
        // and audio.
        if (!isAnyPanelVisible()) {
            comicView?.resumeAll()
        }
    }

    override fun onRecordStart() {
        super.onRecordStart()
        Logger.info("ComicRecord", "start: size=${scrollRecord.records.size}")
        scrollRecord.apply {
            // Does nothing if a take is already running. The pushed index is the position the new
            // take's first record will get, e.g. with 4 records stored it pushes 4.
            if (!recording) {
                recording = true
                lastRecordTime = RecordManager.now()
                val index = records.size
                durationStack.push(index)
                startSegment(progress, true)
            }
        }
        // The comic's own audio is muted while the voice is recorded.
        comicView?.audioPlayer?.let {
            it.setVolume(0f)
            it.setUserVolume(0f)
            it.setBgmVolume(0f)
        }
    }

    override fun onRecordStop() {
        super.onRecordStop()
        val record = scrollRecord
        if (record.recording) {
            // Closing a take calls startSegment again at the progress of the last record. With no
            // records, nothing is added before recording is turned off.
            val progress = record.records.lastOrNull()?.progress
            if (progress != null) {
                record.startSegment(progress)
            }
            Logger.info("ComicRecord", "stop: size=${record.records.size}")
            record.recording = false
        }
    }

    override fun onPanelHide(panelId: Int) {
        super.onPanelHide(panelId)
        bindPlayer()
    }

    override fun onDestroyView() {
        comicView?.release()
        comicView = null
        super.onDestroyView()
    }

    override fun isRecording(): Boolean {
        // The base result is treated as whether the last take was removed, and only then are its
        // records dropped.
        val removed = super.isRecording()
        Logger.error("ImagesEditFragment", "removeLast：$removed")
        if (removed) {
            val start =
                if (scrollRecord.durationStack.isEmpty()) null else scrollRecord.durationStack.pop()


            Logger.debug("ComicRecord", "removeLast: point=$start, size=${scrollRecord.records.size}")
            // With no saved start index, every record is cleared. Otherwise records from that
            // index on are removed, e.g. with 7 records and a popped 4, records 4 to 6 go to
            // DeleteFilesTask and 4 remain.
            if (start == null) {
                Logger.debug("ComicRecord", "removeLast: clear all")
                scrollRecord.records.clear()
            } else {
                val tail = scrollRecord.records.subList(start, scrollRecord.records.size)
                // Copied to an array before tail.clear(), because the sublist is a view that gets
                // emptied while the executor task still needs those records.
                val end = tail.toTypedArray()
                scrollRecord.executor.execute(RecordManager.DeleteFilesTask(*end))
                tail.clear()
                Logger.debug(
                    "ComicRecord",
                    "removeLast: clear tail:new size=${scrollRecord.records.size}"
                )
            }
        }
        return removed
    }

    private fun bindPlayer() {
        val view = comicView ?: return
        if (!viewModel.hasWorksInfo) return
        val material = viewModel.buildSaveParams()
        view.setMaterial(material)
        view.resetMusicPlayed()
        view.playBgm()
        // Keeps a 9:16 frame, e.g. a width of 1080 gives a height of 1920.
        view.layoutParams.height = (view.width * 16f / 9f).toInt()
        view.audioPlayer.setUserVolume(viewModel.worksInfo.audioVolume / 100f)
        view.audioPlayer.setBgmVolume(viewModel.worksInfo.bgmVolume / 100F)
        view.audioPlayer.setVolume(viewModel.worksInfo.sourceVolume / 100F)
        // When auto-scroll completes, the player is rebound 100 ms later, which replays the comic
        // in a loop.
        view.autoScrollHelper?.onComplete = {
            view.postDelayed({
                bindPlayer()
            }, 100)
        }
    }

    override fun updateAudioButton(icon: String?) {
        super.updateAudioButton(icon)
    }

    override fun onPanelShow(panelId: Int) {
        super.onPanelShow(panelId)
        val view = comicView ?: return
        view.stopAutoScroll()
        view.audioPlayer.stopAll()
        view.audioPlayer.apply {
            setVolume(0f)
            setBgmVolume(0f)
            setUserVolume(0f)
        }
        // Jumps to the progress of the newest record, or to the top when there are no records.
        val last = viewModel.recordManager.records.lastOrNull()
        view.scrollByProgress(last?.progress ?: 0f)
        view.layoutParams.height = (view.width * 16f / 9f).toInt()
    }
}
