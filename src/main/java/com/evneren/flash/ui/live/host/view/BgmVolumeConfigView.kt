/*
 * Panel for live background music: a track list plus seek bars for music volume, music pitch and
 * microphone volume. The setters turn float values into seek bar progress, and onProgressChanged
 * turns progress back into floats for the listeners, with volume on 0 to 2 and pitch on -1 to 1.
 * Track taps, list scrolling and slider moves go out through the nullable callback fields, which
 * do nothing while unset.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.model.creation.BackgroundMusicData
import me.drakeet.multitype.MultiTypeAdapter
import kotlin.math.roundToInt

class BgmVolumeConfigView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCachedLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener {
    private val adapter = MultiTypeAdapter()
    private val bgmItemBinder: BgmAdapter
    /**
     * Setting this only updates the highlight in the item binder; it does not call
     * onBgmSelectListener.
     */
    var selectedBgm: BackgroundMusicData? = null
        set(value) {
            field = value
            bgmItemBinder.selectItem(selectedBgm)
        }
    /**
     * Receives how many items lie past the last visible one each time the scroll state changes.
     */
    var onBgmListScroll: ((lastCount: Int) -> Unit)? = null
    var onBgmSelectListener: ((bgm: BackgroundMusicData?) -> Unit)? = null
    var onBgmVolumeChangeListener: ((volume: Float) -> Unit)? = null
    var onBgmPitchChangeListener: ((pitch: Float) -> Unit)? = null
    var onMicVolumeChangeListener: ((volume: Float) -> Unit)? = null

    init {
        inflate(context, R.layout.view_live_bgm_volume_config, this)
        // Item taps are forwarded to whatever onBgmSelectListener holds at the time of the tap.
        bgmItemBinder = BgmAdapter(lightTheme) {
            onBgmSelectListener?.invoke(it)
        }
        adapter.register(BackgroundMusicData::class.java, bgmItemBinder)
        findViewById<RecyclerView>(R.id.bgmListView).adapter = adapter
        findViewById<AppCompatSeekBar>(R.id.bgmVolumeSeekBar).setOnSeekBarChangeListener(this)
        findViewById<AppCompatSeekBar>(R.id.bgmPitchSeekBar).setOnSeekBarChangeListener(this)
        findViewById<AppCompatSeekBar>(R.id.micVolumeSeekBar).setOnSeekBarChangeListener(this)
        findViewById<RecyclerView>(R.id.bgmListView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                (recyclerView.layoutManager as? LinearLayoutManager)?.apply {
                    onBgmListScroll?.also {
                        val findLastVisibleItemPosition = findLastVisibleItemPosition()
                        // Example: with 20 items and index 17 last visible, this reports 3; with
                        // no visible item the position is -1, giving itemCount + 1. Nothing is
                        // reported unless the layout manager is a LinearLayoutManager.
                        it.invoke(adapter.itemCount - findLastVisibleItemPosition)
                    }
                }
            }
        })

        // Light theme swaps the three label icons for dark variants and uses the primary text
        // color.
        if (lightTheme) {
            findViewById<TextView>(R.id.labelBGMPitch).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_live_bgm_pitch_dark,
                0,
                0,
                0
            )
            val textPrimary = ResourcesCompat.getColor(resources, R.color.text_primary, null)
            findViewById<TextView>(R.id.labelBGMPitch).setTextColor(textPrimary)
            findViewById<TextView>(R.id.labelBGMVolume).setTextColor(textPrimary)
            findViewById<TextView>(R.id.labelMICVolume).setTextColor(textPrimary)
            findViewById<TextView>(R.id.labelBGMVolume).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_live_bgm_volume_dark,
                0,
                0,
                0
            )
            findViewById<TextView>(R.id.labelMICVolume).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_live_mic_volume_dark,
                0,
                0,
                0
            )
        }
    }

    fun setBgmList(list: List<BackgroundMusicData>) {
        adapter.items = list
        adapter.notifyDataSetChanged()
    }

    /**
     * Maps volume 0 to 2 onto 0 to max; with max 100, volume 1.0 gives progress 50. The cast
     * truncates.
     */
    fun setBgmVolume(volume: Float) {
        findViewById<AppCompatSeekBar>(R.id.bgmVolumeSeekBar).progress =
            (findViewById<AppCompatSeekBar>(R.id.bgmVolumeSeekBar).max * volume / 2).toInt()
    }

    fun setMicVolume(volume: Float) {
        findViewById<AppCompatSeekBar>(R.id.micVolumeSeekBar).progress =
            (findViewById<AppCompatSeekBar>(R.id.micVolumeSeekBar).max * volume / 2).toInt()
    }

    /**
     * Inverse of the pitch branch below: with max 100, pitch 0 gives 50 and pitch -1 gives 0.
     */
    fun setBgmPtch(pitch: Float) {
        findViewById<AppCompatSeekBar>(R.id.bgmPitchSeekBar).progress =
            (findViewById<AppCompatSeekBar>(R.id.bgmPitchSeekBar).max * (pitch + 1) / 2).roundToInt()
    }

    /**
     * There is no fromUser check, so progress changed by the setters above also reaches the
     * listeners.
     */
    override fun onProgressChanged(seekBar: SeekBar?, rawProgress: Int, fromUser: Boolean) {
        seekBar ?: return
        when (seekBar.id) {
            R.id.bgmPitchSeekBar -> { // 音调: [-1.0f, 1.0f]
                // Example with max 100: progress 75 gives 75 * 2 / 100 - 1 = 0.5.
                val progress = rawProgress * 2f / seekBar.max - 1f
                onBgmPitchChangeListener?.invoke(progress)
            }
            R.id.bgmVolumeSeekBar -> { // BGM: [0, 2.0f]
                val progress = rawProgress * 2f / seekBar.max
                onBgmVolumeChangeListener?.invoke(progress)
            }
            R.id.micVolumeSeekBar -> { // 人声: [0, 2.0f]
                val progress = rawProgress * 2f / seekBar.max
                onMicVolumeChangeListener?.invoke(progress)
            }
            else -> return
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
