/*
 * Wraps the staggered grid layout manager so that any Exception thrown by its four adapter-change
 * callbacks (items added, updated, moved, removed) is caught and dropped instead of reaching the
 * code that sent the change. Each override forwards its arguments unchanged to the superclass
 * inside a try expression.
 */
package com.evneren.flash.widget.rv

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 保护瀑布流布局的这几个数据变化回调，吞掉其中抛出的异常
 */
class FixStaggeredGridLayoutManager : StaggeredGridLayoutManager {

    @Suppress("unused")
    constructor(spanCount: Int, orientation: Int) : super(spanCount, orientation)


    /**
     * The try expression yields Unit from super or Unit from the empty catch, so the override's
     * type stays Unit. Throwables that are not Exceptions, such as Errors, are not caught and
     * still propagate.
     */
    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) =
        try {
            super.onItemsAdded(recyclerView, positionStart, itemCount)
        } catch (e: Exception) {
        }


    override fun onItemsUpdated(recyclerView: RecyclerView, positionStart: Int, itemCount: Int, payload: Any?) =
        try {
            super.onItemsUpdated(recyclerView, positionStart, itemCount, payload)
        } catch (e: Exception) {
        }


    override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) =
        try {
            super.onItemsMoved(recyclerView, from, to, itemCount)
        } catch (e: Exception) {
        }


    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) =
        try {
            super.onItemsRemoved(recyclerView, positionStart, itemCount)
        } catch (e: Exception) {
        }
}
