/*
 * Hides the download guide, opens the speed dialog preset to the current page count, and logs a
 * popclick_041 pop click when feed data exists.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class ShowMoreDialogHandler(
    private val readFragment: ReadFragment
) : (View) -> Unit {
    override fun invoke(clickView: View) {
        readFragment.run {
            getViewModel().hideDownloadGuide()
            getSpeedDialog().show()
            // setSpeed is called after show on the same dialog. A page count LiveData with no
            // value yet falls back to 2.
            getSpeedDialog().setSpeed(getViewModel().pageCountLive.value ?: 2)
            getViewModel().feedData?.let { feed ->
                BiUtil.trackPopClick(
                    eventName = "popclick_041",
                    view = clickView,
                    popId = "read_share",
                    value = arrayOf(feed.id, feed.type, feed.recPackageId)
                )
            }
        }
    }
}
