/*
 * Editor panel for picking background music. setItems splits the view model's list into pages of
 * ten shown in a ViewPager2 with a page indicator. Tapping an item selects it and previews it
 * through a single looping MediaPlayer. The item's isPlaying flag drives what the adapter draws:
 * it is set once playback starts and cleared on reselection, completion or release. Activity pause
 * and resume pause and restart the preview, and detaching frees it. Confirm writes the choice into
 * the view model, and then either clears music or downloads the track off the main thread.
 */
package com.evneren.flash.ui.creation.view

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnPreparedListener
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.ui.creation.editor.EditorViewModel
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.widget.emoji.EaseEmojiconIndicatorView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.ceil
import kotlin.math.min

@SuppressLint("ViewConstructor")
class BackgroundMusicPanel
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BasePanel(context, attrs, defStyleAttr) {
    // Built in the first init block around the tap callback, and attached to the pager in
    // onFinishInflate.
    private val pagerAdapter: BgmPanelAdapter

    // Only written through updateSelectedBgm, so the item being replaced always has its isPlaying
    // flag cleared first.
    var selectedBgm: BackgroundMusicData? = null
        private set
    // Holds the current preview player. Each new play replaces it, and onRelease sets it to null.
    private var mediaPlayer: MediaPlayer? = null
    var onMusicSelectedListener: ((BackgroundMusicData)->Unit)? = null

    private fun updateSelectedBgm(music: BackgroundMusicData?) {
        // An equal item is left alone, so it keeps its playing state and the tap callback does not
        // restart a track that is already playing.
        if (music == selectedBgm) {
            return
        }
        selectedBgm?.isPlaying = false
        selectedBgm = music
    }

    init {
        View.inflate(context, R.layout.view_edit_bgm_panel, this)
        findViewCached<EaseEmojiconIndicatorView>(R.id.indicatorView)!!.initIndicator(0)

        // A null URL becomes an empty string, which makes playMusic release the old player without
        // starting a new one.
        pagerAdapter = BgmPanelAdapter(context) {
            // 在单个页面切换背景音乐
            updateSelectedBgm(it)
            if (!it.isPlaying) {
                playMusic(it.musicUrl ?: "")
            }
            onMusicSelectedListener?.invoke(it)
            BiRules.trackEvent("click,edit_bgm_pop,bgm_music,442", it.musicId.toString())
        }
    }

    override fun bind(lifecycleOwner: LifecycleOwner, viewModel: EditorViewModel) {
        super.bind(lifecycleOwner, viewModel)
        viewModel.backgroundMusicData.observe(lifecycleOwner, Observer {
            setItems(it)
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewCached<ViewPager2>(R.id.bgmPageView)!!.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        findViewCached<ViewPager2>(R.id.bgmPageView)!!.adapter = pagerAdapter

        findViewCached<ViewPager2>(R.id.bgmPageView)!!.registerOnPageChangeCallback(pageChangeListener)
    }

    fun setItems(items: List<BackgroundMusicData>) {
        // Ten items per page, rounded up. For example, 23 items give ceil(2.3) = 3 pages holding
        // items 0-9, 10-19 and 20-22. An empty list gives no pages and hides the indicator.
        val pageSize = ceil(items.size / 10.toDouble()).toInt()
        val pages = mutableListOf<PagedData>()
        for (i in 0 until pageSize) {
            pages.add(PagedData(items.subList(i * 10, min(items.size, i * 10 + 10))))
        }
        pagerAdapter.pages = pages
        pagerAdapter.notifyDataSetChanged()
        findViewCached<EaseEmojiconIndicatorView>(R.id.indicatorView)!!.apply {
            visibility = if (pages.size <= 1) View.GONE else View.VISIBLE
        }
        findViewCached<EaseEmojiconIndicatorView>(R.id.indicatorView)!!.setPageCount(pages.size)
    }

    override fun onResume() {
        super.onResume()
        if (mediaPlayer == null || selectedBgm == null) {
            return
        }
        // Restarts only a track that had reached playback before the pause.
        if (selectedBgm?.isPlaying == true) {
            mediaPlayer?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        // MediaPlayer.pause throws IllegalStateException in states such as preparing or released,
        // so a failure is logged rather than propagated.
        try {
            mediaPlayer?.pause()
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "onPause", e)
        }
    }

    override fun onRelease() {
        super.onRelease()
        mediaPlayer?.release()
        mediaPlayer = null
        // The player is gone, so the item must not stay marked as playing in the adapter.
        selectedBgm?.isPlaying = false
    }

    override fun onShow() {
        super.onShow()
        val viewModel = viewModel ?: return
        // 弹出面板时，重设正在播放状态
        updateSelectedBgm(viewModel.worksInfo.bgm)
        // On every show, the selection is reset to the bgm saved in worksInfo, so an unconfirmed
        // pick from an earlier opening is dropped. The adapter is then told which item to mark.
        pagerAdapter.setSelectedMusic(selectedBgm)
        pagerAdapter.notifyDataSetChanged()
    }

    override fun onConfirm() {
        // 确认背景音乐
        val viewModel = viewModel
        if (viewModel != null) {
            val item = selectedBgm
            viewModel.worksInfo.bgm = item
            Logger.info("EditorViewModel", "setBackgroundMusic:$item")
            if (item == null || item.musicUrl.isEmpty()) {
                // 此情况为：不需要音乐
                viewModel.bgmPathData.value = null
                // Tool 3 is removed and a new Set copy is posted, so observers receive a fresh
                // value.
                viewModel.enabledTools.remove(3)
                viewModel.enabledToolsData.value = viewModel.enabledTools.toSet()
                viewModel.previewData.value = false
            } else {
                // The processing flag is raised before the work starts. The download runs on the
                // io scheduler, results arrive on the main thread, and the Disposable is kept in
                // pendingDisposable.
                viewModel.processingData.value = true
                viewModel.pendingDisposable = Observable.just(item.musicUrl)
                    .flatMap { viewModel.creationRepo.downloadBgm(item) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(viewModel.BgmErrorConsumer())
                    .subscribe(viewModel.EffectFileConsumer())
            }
        }
        BiRules.trackEvent("click,edit_bgm_pop,complete,442")
    }

    override fun onClose() {
        super.onClose()
        viewModel?.previewData?.postValue(false)
        BiRules.trackEvent("click,edit_bgm_pop,shut,442")
    }

    override fun onDetachedFromWindow() {
        // Frees the player whenever the panel leaves the window, even if it was never hidden.
        super.onDetachedFromWindow()
        onRelease()
    }

    private val pageChangeListener: OnPageChangeCallback

    init {
        // Keeps the indicator's current page in step with the pager. onFinishInflate registers
        // this callback.
        pageChangeListener = object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewCached<EaseEmojiconIndicatorView>(R.id.indicatorView)!!.setCurrentPage(
                    position)
            }
        }
    }

    private fun playMusic(url: String) {
        // The previous player is released first, so at most one preview sounds at a time.
        mediaPlayer?.release()
        if (url.isNotEmpty()) {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(url)
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "playMusic", e)
                mediaPlayer.release()
                return
            }
            mediaPlayer.isLooping = true
            mediaPlayer.setOnPreparedListener(PreparedListener(this, url))
            mediaPlayer.setOnCompletionListener(CompletionListener(this, url))
            mediaPlayer.prepareAsync()
            // The field is stored only after prepareAsync. PreparedListener compares against it,
            // so a player superseded by a quicker tap is never started.
            this.mediaPlayer = mediaPlayer
        }
    }

    internal class PreparedListener(private val panel: BackgroundMusicPanel,
                                    private val url: String) : OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            // Callbacks from a player that has since been replaced are ignored.
            if (mp == panel.mediaPlayer) {
                mp.start()
                // The flag is set only once playback has really started, then the list is redrawn.
                panel.selectedBgm?.isPlaying = true
                panel.pagerAdapter.notifyDataSetChanged()
            }
        }
    }

    internal class CompletionListener(private val panel: BackgroundMusicPanel,
                                      private val url: String) : OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            // Clears the playing mark when playback reports completion.
            panel.selectedBgm?.isPlaying = false
            panel.pagerAdapter.notifyDataSetChanged()
        }
    }

    companion object {

        private const val TAG = "BackgroundMusicPanel"
    }
}
