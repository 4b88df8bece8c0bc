/*
 * Marks the flash switch button selected only when the value is true, so false and null both leave
 * it unselected.
 */
package com.evneren.flash.ui.live.host

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 闪光灯按钮的选中状态
 */
internal class FlashSelectedObserver(private val activity: LiveHostActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean?) { // 闪光灯状态
        activity.findViewById<ImageView>(R.id.flashSwitchBtn).isSelected = value == true
    }
}
