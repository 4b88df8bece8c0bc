/*
 * Hands the background music list from each emitted ListResult to the activity's
 * BgmVolumeConfigView.
 */
package com.evneren.flash.ui.live.host

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.ui.live.host.view.BgmVolumeConfigView

internal class BgmListObserver(private val activity: LiveHostActivity) : Observer<ListResult<BackgroundMusicData>?> {
    override fun onChanged(listResult: ListResult<BackgroundMusicData>?) {
        // The list is only set when data is present and the view exists; otherwise the emission is
        // ignored.
        if (null != listResult!!.data) {
            val bgmVolumeConfigView = activity
                .findViewById<BgmVolumeConfigView>(R.id.bgmVolumeConfigView)
            if (null != bgmVolumeConfigView) {
                bgmVolumeConfigView.setBgmList(listResult.data!!)
            }
        }
    }
}
