/*
 * Reloads the emoji packages through the view model each time the refresh view is clicked.
 */
package com.evneren.flash.ui.live.guest

import android.view.View

internal class LiveGuestRefreshClick(
    private val activity: LiveGuestActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.viewModel.loadEmojiPackages()
    }
}
