/*
 * Forwards each comic data value emitted by a LiveData straight to the owning fragment's
 * updateComicData.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.fenvezo.player.data.comic.ComicJSONData

/**
 * 漫画数据监听器
 * 处理漫画数据变化
 */
internal class ComicDataObserver(private val fragment: OldReadFragment) : Observer<ComicJSONData> {

    override fun onChanged(value: ComicJSONData) {
        fragment.updateComicData(value)
    }
}
