/*
 * Turns fetched movie data into createMovieWork's result. When the movie has a first scene, that
 * scene's actions are first preloaded through ResourceLoader with the application context; a movie
 * without scenes skips the preload.
 */
package com.evneren.flash.ui.creation.res

import android.content.Context
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.preloadActionResources
import com.evneren.flash.model.feed.MovieInfoData
import io.reactivex.functions.Function

internal class MovieInfoMapper(private val viewModel: ResSelectorViewModel,
                               private val context: Context) : Function<MovieInfoData, Any> {
    override fun apply(t: MovieInfoData): Any {
        t.movieJson?.scenes?.firstOrNull()?.let {
            ResourceLoader.preloadActionResources(context.applicationContext, it.actions, true)
        }
        return viewModel.creationRepo.createMovieWork(t)
    }
}
