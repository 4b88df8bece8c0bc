/*
 * Passes each MovieJson emitted by the observed LiveData, unchanged, to
 * ReadFragment.forwardShowMovie.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.fenvezo.player.data.MovieJson

internal class MovieJsonObserver(
    private val readFragment: ReadFragment
) : Observer<MovieJson> {
    override fun onChanged(movieJson: MovieJson) {
        readFragment.forwardShowMovie(movieJson)
    }
}
