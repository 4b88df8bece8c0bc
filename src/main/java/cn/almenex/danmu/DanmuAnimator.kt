/*
 * Hooks the player drives: onShow when an item starts, onUpdate each frame with progress from 0 to
 * 1, and onHide when it ends.
 */
package cn.almenex.danmu

interface DanmuAnimator {

    fun onStart(player: DanmuPlayer)

    fun onShow(player: DanmuPlayer, item: DanmuItem)

    fun onUpdate(player: DanmuPlayer, item: DanmuItem, percent: Float)

    fun onStop(player: DanmuPlayer)

    fun onHide(player: DanmuPlayer, item: DanmuItem)

    fun getDuration(player: DanmuPlayer, item: DanmuItem): Long

}
