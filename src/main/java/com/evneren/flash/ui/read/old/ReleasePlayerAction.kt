/*
 * Calls restartMaterial on the fragment's comic view, if there is one, then calls releaseDanmu on
 * the fragment.
 */
package com.evneren.flash.ui.read.old

internal class ReleasePlayerAction(private val fragment: OldReadFragment) : () -> Unit {
    override fun invoke() {
        fragment.comicView?.restartMaterial()
        fragment.releaseDanmu()
    }
}
