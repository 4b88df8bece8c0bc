package com.evneren.flash.ui.read

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.evneren.flash.R
import com.evneren.flash.dialog.BaseBottomSheetDialog

/**
 * Danmaku settings sheet of the read screens (ReadFragment, OldReadFragment): the speed seek bar
 * of [DanmuSpeedDialog] with its level labels. [onShow] runs each time the sheet is shown, and
 * [onSpeedLevelChanged] gets every level the user drags to.
 */
class DanmuSettingDialog(context: Context) : BaseBottomSheetDialog(context) {

    var onShow: (() -> Unit)? = null
    var onSpeedLevelChanged: ((Int) -> Unit)? = null

    /**
     * Seek bar progress value, also used as an index into speedValues.
     */
    private var speedLevel = 2

    private val speedValues = context.resources.getStringArray(R.array.danum_speed_value)

    init {
        setOnShowListener { onShow?.invoke() }
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_duamu_setting, parent, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val seekBar = findViewById<AppCompatSeekBar>(R.id.seekBar)!!

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are reported; the label follows every change.
                if (fromUser) {
                    speedLevel = progress
                    onSpeedLevelChanged?.invoke(progress)
                }
                findViewById<TextView>(R.id.speedTextView)?.text = speedValues.getOrNull(progress) ?: ""
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        seekBar.progress = speedLevel
    }
}
