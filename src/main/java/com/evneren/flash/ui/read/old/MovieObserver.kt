/*
 * Passes each observed movie to showMovieView. A null value throws at the !! assertion.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.fenvezo.player.data.MovieJson

class MovieObserver(val fragment: OldReadFragment) : Observer<MovieJson?> {
    override fun onChanged(movie: MovieJson?) {
        fragment.showMovieView(movie!!)
    }
}
