/*
 * Reverses a RecyclerView's child drawing order: with 3 children, index 0 draws child 2 and index
 * 2 draws child 0, so the first child is painted last and appears on top.
 */
package com.evneren.flash.utils

import androidx.recyclerview.widget.RecyclerView

object ReverseDrawingOrder : RecyclerView.ChildDrawingOrderCallback {
    override fun onGetChildDrawingOrder(childCount: Int, index: Int): Int {
        return childCount - 1 - index
    }
}
