/*
 * Shows the flash switch button when the value is true and sets it to GONE, taking it out of
 * layout, for false or null.
 */
package com.evneren.flash.ui.live.host

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 闪光灯按钮的显示
 */
internal class FlashVisibilityObserver(private val activity: LiveHostActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean?) {
        activity.findViewById<ImageView>(R.id.flashSwitchBtn).visibility = if (value == true) View.VISIBLE else View.GONE
    }
}
