package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class Popclick043Handler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        // Logs with null id and type when there is no current feed.
        BiUtil.trackPopClickDefaults(
            "popclick_043",
            view,
            "copper_task_reward",
            null, null, null, null,
            arrayOf(fragment.currentFeed?.id, fragment.currentFeed?.type))
    }
}
