package com.fenvezo.player.comic.adapter

import com.fenvezo.player.data.scene.BaseScene

/**
 * Called with the BaseScene that has been selected, or null when the index is past the last scene.
 */
interface SceneCallback {
    fun onSceneSelected(scene: BaseScene?)
}
