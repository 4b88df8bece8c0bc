/*
 * Shows an editor panel that lets the user adjust three volumes (background music, user audio and
 * original sound) and pick a voice effect for the user audio, with audible previews through the
 * EditorViewModel. bind wires the panel to a view model and shows only the controls for the
 * enabled tools. Slider and effect changes only start previews and stay local to the panel.
 * onConfirm compares the panel state with worksInfo and writes back just the fields that differ.
 * syncWithViewModel runs on bind and on every onShow, so it resets the controls from the view
 * model and drops unconfirmed edits.
 */
package com.evneren.flash.ui.creation.view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.fenvezo.player.data.action.DialogueCharacterAction
import com.fenvezo.player.data.action.DialogueNarratorAction
import com.fenvezo.player.data.action.MusicAction
import com.fenvezo.player.data.action.SoundAction
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.R
import com.evneren.flash.ui.creation.editor.EditorViewModel
import com.evneren.flash.ui.creation.editor.VoiceEffect
import com.evneren.flash.utils.analytics.BiRules
import cn.almenex.common.utils.Logger

import java.io.File

/**
 * 音效设置面板 <br></br>
 */
class VoiceSettingPanel @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : BasePanel(context, attr, defStyle) {

    /**
     * This player is never started by the panel; the effect previews play through the view model's
     * preview calls instead.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The list order sets the left-to-right order of the effect buttons built in init, and each
     * button carries its EffectItem as its tag.
     */
    private val effectItems = listOf(
        EffectItem("无", R.drawable.ic_editor_effect_none_selector, VoiceEffect.NONE),
        EffectItem("萝莉音", R.drawable.ic_editor_effect_lory_selector, VoiceEffect.LORY),
        EffectItem("大叔音", R.drawable.ic_editor_effect_man_selector, VoiceEffect.MAN),
        EffectItem("小姐姐", R.drawable.ic_editor_effect_woman_selector, VoiceEffect.WOMAN),
        EffectItem("搞怪", R.drawable.ic_editor_effect_funny_selector, VoiceEffect.FUNNY)
    )
    /**
     * Holds the pending effect choice, which reaches the view model only through onConfirm;
     * syncWithViewModel overwrites it with viewModel.effectType.
     */
    private var selectedEffect = VoiceEffect.NONE
    /**
     * Every child of effectLayout must be tagged with an EffectItem, which init guarantees, or the
     * cast fails.
     */
    private val effectClickListener = View.OnClickListener { v ->
        val item = v.tag as EffectItem
        BiRules.trackEvent("click,edit_acoustics_pop,inflection,443", item.title)
        val effectLayout = findViewCached<LinearLayout>(R.id.effectLayout)
        val count = effectLayout.childCount
        // Marks only the clicked button as selected and clears all the others, so the selector
        // drawables show a single choice.
        for (i in 0 until count) {
            val child = effectLayout.getChildAt(i)
            child.isSelected = child == v
        }
        // A new effect starts a preview of the recorded audio with that effect. Clicking the
        // already-selected effect changes nothing and starts no new preview.
        if (selectedEffect != item.effect) {
            selectedEffect = item.effect
            applyVoiceEffect(this@VoiceSettingPanel)
        } else {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        }
    }

    /**
     * Links a button's label and icon to the VoiceEffect it selects.
     */
    private data class EffectItem(val title: String, val icon: Int, val effect: VoiceEffect)

    override fun bind(lifecycleOwner: LifecycleOwner, viewModel: EditorViewModel) {
        super.bind(lifecycleOwner, viewModel)
        /**
         * Each emission recomputes the visibility of every section. For example, a set holding
         * only 1 shows the original-sound row and the volume container, and hides the
         * background-music row, the user-audio row and the effect strip.
         */
        viewModel.enabledToolsData.observe(lifecycleOwner, Observer { strings ->
            // 3: 背景音乐, 2: 用户音频, 1: 原声
            val bgmVolume = strings.contains(3)
            val userVolume = strings.contains(2)
            val originVolume = strings.contains(1)
            findViewCached<LinearLayout>(R.id.bgmVolumeLayout).setVisibility(if (bgmVolume) View.VISIBLE else View.GONE)
            findViewCached<LinearLayout>(R.id.userVolumeLayout).setVisibility(if (userVolume) View.VISIBLE else View.GONE)
            findViewCached<LinearLayout>(R.id.originVolumeLayout).setVisibility(if (originVolume) View.VISIBLE else View.GONE)
            // The shared container stays visible while at least one of the three volume rows is
            // shown.
            findViewCached<LinearLayout>(R.id.volumeControlLayout).setVisibility(if (bgmVolume || userVolume || originVolume) View.VISIBLE else View.GONE)
            // Effects apply to the user's recorded audio, so the effect strip follows the
            // user-audio flag.
            findViewCached<HorizontalScrollView>(R.id.effectScrollView).setVisibility(if (userVolume) View.VISIBLE else View.GONE)
        })
        /**
         * Runs after super.bind so that this.viewModel is already set when the controls are
         * filled.
         */
        syncWithViewModel()
    }

    override fun onClose() {
        super.onClose()
        // Uses a direct value assignment instead of postValue, so the flag is false before the
        // close event is tracked.
        viewModel?.saveData?.value = false
        BiRules.trackEvent("click,edit_acoustics_pop,shut,443")
    }

    override fun onConfirm() {
        // Without a bound view model, confirm does nothing and super.onConfirm is not called.
        val viewModel = this.viewModel ?: return
        val voiceSetting = VoiceSetting()
        //用户音频
        if (viewModel.worksInfo.audioVolume != findViewCached<AppCompatSeekBar>(R.id.userVolumeSeekBar).progress) {
            voiceSetting.userVolume = findViewCached<AppCompatSeekBar>(R.id.userVolumeSeekBar).progress
        }
        //原声
        if (viewModel.worksInfo.sourceVolume != findViewCached<AppCompatSeekBar>(R.id.originVolumeSeekBar).progress) {
            voiceSetting.originVolume = findViewCached<AppCompatSeekBar>(R.id.originVolumeSeekBar).progress
        }
        //系统音效
        if (viewModel.worksInfo.bgmVolume != findViewCached<AppCompatSeekBar>(R.id.bgmVolumeSeekBar).progress) {
            voiceSetting.bgmVolume = findViewCached<AppCompatSeekBar>(R.id.bgmVolumeSeekBar).progress
        }
        // The effect is recorded only when it differs from the one already applied.
        if (viewModel.effectType != selectedEffect) {
            voiceSetting.effect = selectedEffect
        }
        val worksInfo = viewModel.worksInfo
        // Each changed volume is written into worksInfo and then posted on its own LiveData: bgm
        // on stateData, user audio on indexData and original sound on selectedData.
        voiceSetting.bgmVolume?.let {
            worksInfo.bgmVolume = it
            viewModel.stateData.postValue(it)
        }
        voiceSetting.userVolume?.let {
            worksInfo.audioVolume = it
            viewModel.indexData.postValue(it)
        }
        voiceSetting.originVolume?.let {
            worksInfo.sourceVolume = it
            viewModel.selectedData.postValue(it)
        }
        val sourceAudioPath = viewModel.lastAudioPath
        val effect = voiceSetting.effect
        // An effect change is applied only when there is a recorded source path. In every other
        // case, including a changed effect with no recording, saveData is posted false right away.
        if (effect != null && sourceAudioPath != null) {
            // A real effect is processed asynchronously. processingData is set first, and the
            // resulting subscription is kept in pendingDisposable. Here effectType is not set by
            // the panel; the effect is handed to the success consumer.
            if (effect !== VoiceEffect.NONE) {
                viewModel.processingData.value = true
                viewModel.pendingDisposable = viewModel.prepareEffectAudio(sourceAudioPath, effect)
                    .subscribe(viewModel.VoiceSettingSuccessConsumer(effect), viewModel.VoiceSettingErrorConsumer())
            } else {
                // Going back to NONE needs no processing: the original recording is restored
                // directly and the effect type is committed at once.
                viewModel.effectType = effect
                viewModel.updateAudioFile(sourceAudioPath)
                viewModel.saveData.postValue(false)
            }
        } else {
            viewModel.saveData.postValue(false)
        }
        // Runs after the async work has started, so the base confirm handling does not wait for
        // the effect processing.
        super.onConfirm()
        BiRules.trackEvent("click,edit_acoustics_pop,complete,443")
    }

    override fun onShow() {
        super.onShow()
        // Refreshes the controls on every show, so reopening the panel after a close shows the
        // stored values, not the slider positions left from before.
        syncWithViewModel()
    }

    override fun onPause() {
        super.onPause()
        val viewModel = this.viewModel
        viewModel?.let {
            // playPending marks that playback was interrupted by the pause; onResume clears it.
            viewModel.playPending = true
            viewModel.mediaPlayer?.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        val viewModel = this.viewModel
        viewModel?.let {
            viewModel.playPending = false
            // Playback resumes only if the player has finished preparing; otherwise only the
            // pending flag is cleared.
            if (viewModel.prepared) {
                viewModel.mediaPlayer?.start()
            }
        }
    }

    override fun onRelease() {
        super.onRelease()
        viewModel?.releasePreview()
    }

    override fun onDetachedFromWindow() {
        // The preview is released before super runs, so no audio keeps playing after the panel
        // leaves the window.
        viewModel?.releasePreview()
        super.onDetachedFromWindow()
    }

    /**
     * Copies the stored volumes and effect into the controls. It relies on init having already
     * built the effect buttons with EffectItem tags.
     */
    private fun syncWithViewModel() {
        val viewModel = this.viewModel ?: return
        findViewCached<AppCompatSeekBar>(R.id.bgmVolumeSeekBar).progress = viewModel.worksInfo.bgmVolume
        findViewCached<AppCompatSeekBar>(R.id.userVolumeSeekBar).progress = viewModel.worksInfo.audioVolume
        findViewCached<AppCompatSeekBar>(R.id.originVolumeSeekBar).progress = viewModel.worksInfo.sourceVolume
        this.selectedEffect = viewModel.effectType
        val effectLayout = findViewCached<LinearLayout>(R.id.effectLayout)
        val count = effectLayout.childCount
        for (i in 0 until count) {
            val child = effectLayout.getChildAt(i)
            val item = child.tag as EffectItem
            // The button whose effect equals the stored effectType is selected, and all others are
            // cleared.
            child.isSelected = item.effect === viewModel.effectType
        }
    }

    /**
     * Each null field means unchanged, so onConfirm only writes and posts the non-null values.
     */
    data class VoiceSetting(var bgmVolume: Int? = null,
                            var userVolume: Int? = null,
                            var originVolume: Int? = null,
                            var effect: VoiceEffect? = null)

    /**
     * Created on the first lookup, not in the field initializer. This matters because init calls
     * findViewCached, and a field declared after init would not exist yet.
     */
    private var viewCache: HashMap<Int, View>? = null

    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view as T
    }

    init {
        // The layout must be inflated into this panel before any findViewCached call, since every
        // lookup searches this view's children.
        View.inflate(context, R.layout.view_edit_voice_setting_panel, this)

        val inflater = LayoutInflater.from(context)
        for (item in effectItems) {
            // Passing false attaches the button with effectLayout's layout params without adding
            // it yet; addView below adds it exactly once.
            val view = inflater.inflate(
                R.layout.view_editor_voice_effect_item, findViewCached<LinearLayout>(R.id.effectLayout), false
            ) as TextView
            view.text = item.title
            // Sets the icon as the top drawable, so it appears above the label.
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0)
            view.tag = item
            view.setOnClickListener(effectClickListener)
            findViewCached<LinearLayout>(R.id.effectLayout).addView(view)
        }
        // Only releasing the bgm slider starts a preview; progress changes during a drag are
        // ignored.
        findViewCached<AppCompatSeekBar>(R.id.bgmVolumeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar == null) return
                // The preview uses the slider position at the end of the drag.
                setBgmVolume(this@VoiceSettingPanel, seekBar.progress)
                BiRules.trackEvent("click,edit_acoustics_pop,volume,443", "bgm_voice")
            }
        })
        findViewCached<AppCompatSeekBar>(R.id.userVolumeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar == null) return
                setUserVolume(this@VoiceSettingPanel, seekBar.progress)
                BiRules.trackEvent("click,edit_acoustics_pop,volume,443", "inflection_voice")
            }
        })
        findViewCached<AppCompatSeekBar>(R.id.originVolumeSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar == null) return
                applyOriginVolume(this@VoiceSettingPanel,seekBar.progress)
                BiRules.trackEvent("click,edit_acoustics_pop,volume,443", "original_voice")
            }
        })
    }

    companion object {
        /**
         * Stops any current preview, then plays the background music at the slider volume. For
         * example, progress 75 gives 0.75f. If no bgm path is set, it stays silent after the
         * release.
         */
        private fun setBgmVolume(panel: VoiceSettingPanel, progress: Int) {
            val viewModel = panel.viewModel
            if (null != viewModel) {
                viewModel.releasePreview()
                val bgmPath = viewModel.bgmPathData.value
                if (null != bgmPath) {
                    viewModel.startPreview(bgmPath, progress / 100f)
                }
            }
        }

        /**
         * Same as the bgm preview, but plays the user's current audio file, which may already
         * carry an effect, at progress/100f.
         */
        private fun setUserVolume(panel: VoiceSettingPanel, progress: Int) {
            val viewModel = panel.viewModel
            if (null != viewModel) {
                viewModel.releasePreview()
                val audioFile = viewModel.audioFile
                if (null != audioFile) {
                    viewModel.startPreview(audioFile, progress / 100f)
                }
            }
        }

        /**
         * Picks the first source that exists, in this order: the recorded video file, then the
         * audio in a movie's scenes, then the comic's music list. Unlike the other two previews,
         * it does not call releasePreview before starting.
         */
        private fun applyOriginVolume(panel: VoiceSettingPanel, progress: Int) {
            val viewModel = panel.viewModel
            if (null != viewModel) {
                val videoFile = viewModel.worksInfo.videoData?.videoFile
                if (null != videoFile) {
                    viewModel.startPreview(videoFile, progress / 100f)
                    return
                }
                // Collects audio in scene order and, within a scene, in action order from the
                // music, sound, character and narrator actions. Blank or missing URLs are skipped,
                // and each URL is mapped to its local path.
                val movieJson = viewModel.worksInfo.movieInfo?.movieJson
                if (null != movieJson) {
                    val paths = ArrayList<String>()
                    val scenes = movieJson.scenes
                    for (scene in scenes) {
                        val actions = scene.actions
                        for (action in actions) {
                            if (action is MusicAction) {
                                val res = action.res
                                if (res != null) {
                                    val musicUrl = res.musicUrl
                                    if (musicUrl != null && musicUrl.isNotBlank()) {
                                        paths.add(ResourceLoader.toLocalUrl(musicUrl))
                                    }
                                }
                            } else if (action is SoundAction) {
                                val res = action.res
                                if (res != null) {
                                    val musicUrl = res.musicUrl
                                    if (musicUrl != null && musicUrl.isNotBlank()) {
                                        paths.add(ResourceLoader.toLocalUrl(musicUrl))
                                    }
                                }
                            } else if (action is DialogueCharacterAction) {
                                val voice = action.voice
                                if (voice != null) {
                                    val musicUrl = voice.musicUrl
                                    if (musicUrl != null && musicUrl.isNotBlank()) {
                                        paths.add(ResourceLoader.toLocalUrl(musicUrl))
                                    }
                                }
                            } else if (action is DialogueNarratorAction) {
                                val voice = action.voice
                                if (voice != null) {
                                    val musicUrl = voice.musicUrl
                                    if (musicUrl != null && musicUrl.isNotBlank()) {
                                        paths.add(ResourceLoader.toLocalUrl(musicUrl))
                                    }
                                }
                            }
                        }
                    }
                    // A movie with no usable audio still reaches playAudioQueue, with an empty
                    // iterator, and the comic source is never checked.
                    viewModel.playAudioQueue(paths.iterator(), progress / 100f)
                    return
                }
                val audioPaths = ArrayList<String>()
                val comicData = viewModel.worksInfo.comicInfo
                if (null != comicData) {
                    val data = comicData.comicData
                    if (null != data) {
                        val musics = data.musics
                        if (null != musics) {
                            for (musicData in musics) {
                                val musicUrl = musicData.musicUrl
                                if (musicUrl != null && musicUrl.isNotBlank()) {
                                    audioPaths.add(ResourceLoader.toLocalUrl(musicUrl))
                                }
                            }
                        }
                    }
                }
                // For comics, an empty list is only logged and plays nothing.
                if (audioPaths.isNotEmpty()) {
                    viewModel.playAudioQueue(audioPaths.iterator(), progress / 100f)
                } else {
                    Logger.warn("EditorViewModel", "没有原声")
                }
            }
        }

        /**
         * Previews the pending effect on the last recorded audio. The old preview is always
         * released first, so choosing NONE just stops the sound.
         */
        private fun applyVoiceEffect(panel: VoiceSettingPanel) {
            val viewModel = panel.viewModel ?: return
            val effect = panel.selectedEffect
            viewModel.releasePreview()
            val lastPath = viewModel.lastAudioPath
            // A null or blank path is treated as no recording, and nothing is played.
            val audioFile: File? = if (lastPath.isNullOrBlank()) {
                null
            } else {
                File(lastPath)
            }
            audioFile?.let {
                // The file must still exist on disk. The prepared audio is handed to
                // PreviewConsumer, and the subscription is kept in playbackDisposable, which is
                // separate from the pendingDisposable used by onConfirm.
                if (audioFile.exists() && effect !== VoiceEffect.NONE) {
                    viewModel.playbackDisposable = viewModel.prepareEffectAudio(audioFile.absolutePath, effect)
                        .subscribe(viewModel.PreviewConsumer(), EditorViewModel.VoiceErrorConsumer)
                }
            }
        }
    }
}
