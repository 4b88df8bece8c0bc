/*
 * Shows the activity's exit confirmation on any click, whatever view was clicked.
 */
package com.evneren.flash.ui.live.host

import android.view.View

internal class ClickActionListener(private val activity: LiveHostActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.showExitConfirm()
    }
}
