/*
 * Bottom-sheet dialog for choosing danmu speed on a seek bar, where the progress value is both the
 * speed and the index of its label in a string array.
 */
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

class DanmuSpeedDialog(context: Context): BaseBottomSheetDialog(context) {
    /**
     * Starting value; onCreate copies it to the seek bar.
     */
    internal var speed = 2

    private val speedValues = context.resources.getStringArray(R.array.danum_speed_value)
    var onSpeedChanged:((Int)->Unit)? = null

    fun setSpeed(speed: Int) {
        this.speed = speed
        findViewById<AppCompatSeekBar>(R.id.seekBar)?.progress = speed
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.dialog_duamu_setting, parent, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val seekBar = findViewById<AppCompatSeekBar>(R.id.seekBar)!!

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Callers hear every drag step, while the speed field changes only when the
                    // touch ends.
                    onSpeedChanged?.invoke(progress)
                }

                val speedViewString = findViewById<TextView>(R.id.speedTextView)
                // A progress with no matching entry in the label array shows an empty label.
                speedViewString?.text = speedValues.getOrNull(progress) ?: ""
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    speed = it.progress
                }
            }

        })

        // Set after the listener is attached so the label is filled; this is not a user change, so
        // onSpeedChanged is not called.
        seekBar.progress = speed

    }
}
