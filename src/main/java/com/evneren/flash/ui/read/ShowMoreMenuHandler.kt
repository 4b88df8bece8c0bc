package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class ShowMoreMenuHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        fragment.viewModel.hideRefresh()
        fragment.danmuSpeedDialog.show()
        // The dialog's speed comes from pageCountLive; 2 is used until that live data holds a
        // value.
        fragment.danmuSpeedDialog.setSpeed(fragment.viewModel.pageCountLive.value ?: 2)

        //埋点
        fragment.viewModel.feedData?.let { data ->
            BiUtil.trackPopClick("popclick_041", it, "read_share", value = arrayOf(data.id, data.type, data.recPackageId))
        }
    }
}
