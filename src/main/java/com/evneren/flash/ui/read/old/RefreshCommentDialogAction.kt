/*
 * Callback that ignores the MovieSceneView it receives and asks the fragment to refresh its
 * comment dialog.
 */
package com.evneren.flash.ui.read.old

import com.fenvezo.player.comic.adapter.MovieSceneView

class RefreshCommentDialogAction(val fragment: OldReadFragment) : (MovieSceneView) -> Unit{
    override fun invoke(p1: MovieSceneView) {
        fragment.refreshCommentDialog()
    }
}
