/*
 * Player callbacks for queued, removed and expired items, and for idle completion.
 */
package cn.almenex.danmu

interface DanmuListener {

    fun onComplete()

    fun onAdd(item: DanmuItem)

    fun onRemove(item: DanmuItem)

    /**
     * 弹幕绘制完成
     */
    fun onExpire(item: DanmuItem)

}
