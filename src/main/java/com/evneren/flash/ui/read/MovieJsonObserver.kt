/*
 * Hands each emitted MovieJson straight to the fragment's showMovie, with no check or change.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.fenvezo.player.data.MovieJson

internal class MovieJsonObserver(private val fragment: ReadFragment) : Observer<MovieJson> {

    override fun onChanged(_movieJson: MovieJson) {
        fragment.showMovie(_movieJson)
    }
}
