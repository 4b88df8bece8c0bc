/*
 * The player calls getViewType, createViewHolder and bindViewHolder when an item starts; the
 * scheduler calls recycleViewHolder on detach.
 */
package cn.almenex.danmu

import android.view.ViewGroup

interface DanmuAdapter {

    fun getViewType(item: DanmuItem): Int

    fun createViewHolder(parent: ViewGroup, viewType: Int): DanmuViewHolder

    fun recycleViewHolder(holder: DanmuViewHolder)

    /**
     * 尽量不要在这里做耗时的操作
     */
    fun bindViewHolder(holder: DanmuViewHolder, item: DanmuItem)

}
