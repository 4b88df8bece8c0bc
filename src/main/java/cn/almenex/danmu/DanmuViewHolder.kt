/*
 * Wraps one comment view; the player sets viewType when binding, and it picks the pool queue on
 * recycle.
 */
package cn.almenex.danmu

import android.view.View

/**
 * 包装一个view holder
 */
open class DanmuViewHolder @JvmOverloads constructor(
    val view: View // 正在使用，或是等待回收的弹幕View
) {

    internal var viewType = 0
    open fun onRecycled() {

    }
}
