/*
 * Gives each ActionView added to it a zIndex taken from its action type through ActionZOrder, with
 * 0 for types the map lacks.
 */
package com.fenvezo.player.render.view.scene

import android.content.Context
import android.view.View
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.flash.view.ZOrderLayout

internal class ActionZIndexLayout(context: Context) : ZOrderLayout(context) {
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is ActionView) {
            child.zIndex = (ActionZOrder.zIndexMap[child.actionType] ?: 0).toFloat()
        }
    }
}
