/*
 * Passes each ComicJSONData emitted by the observed LiveData, unchanged, to the fragment's
 * showComic.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.fenvezo.player.data.comic.ComicJSONData

internal class ComicDataObserver(
    private val readFragment: ReadFragment
) : Observer<ComicJSONData> {
    override fun onChanged(comicData: ComicJSONData) {
        readFragment.showComic(comicData)
    }
}
