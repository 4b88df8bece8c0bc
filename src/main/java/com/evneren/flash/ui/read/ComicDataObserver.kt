/*
 * Hands each emitted ComicJSONData object straight to the fragment's showComic, with no filtering
 * or conversion.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.fenvezo.player.data.comic.ComicJSONData

/** 漫画数据观察者 */
internal class ComicDataObserver(private val fragment: ReadFragment) : Observer<ComicJSONData> {
    override fun onChanged(it: ComicJSONData) { fragment.showComic(it) }
}
