/*
 * Shows comic blocks as a vertical list of full-width image rows. Each bind sizes the row to
 * viewWidth by the block's displayHeight, then hands the image to imageBinder if set, or otherwise
 * to ResourceLoader. The bound block is stored in the row's tag so the long-press handler can read
 * it back. getTotalHeight caches the sum of scaled heights until blocks is replaced. Recycled rows
 * have their Glide request cleared.
 */
package com.fenvezo.player.comic.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.fenvezo.player.data.comic.ComicBlockData
import com.fenvezo.player.util.ResourceLoader

/**
 * 漫画图片 RecyclerView 适配器。
 */
internal class ComicImageAdapter(
    private val context: Context,
    val viewWidth: Int,
    blocks: List<ComicBlockData>,
    private val clickListener: View.OnClickListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 means not computed. Only positive values are trusted, so a total of 0 is recomputed on
     * every call.
     */
    private var totalHeightCache = -1

    /** 长按回调，返回是否消费该事件 */
    var longClickFilter: ((ComicBlockData) -> Boolean)? = null

    /**
     * 外部图片加载回调。
     * 非空时 onBindViewHolder 会调用 binder 加载图片，不走 ResourceLoader。
     */
    var imageBinder: ((String, ImageView, viewWidth: Int, displayHeight: Int, position: Int) -> Unit)? = null

    var blocks: List<ComicBlockData> = blocks
        set(value) {
            field = value
            notifyDataSetChanged()
            // Resetting here makes the next getTotalHeight sum the new list.
            totalHeightCache = -1
        }
    /** 绑定完成回调 */
    interface OnBindListener { fun onBind(position: Int, block: ComicBlockData) }
    var bindListener: OnBindListener? = null

    /** 首张图的背景占位图 */
    var placeholder: Drawable? = null

    /** Drawables Glide shows while an image loads and when it fails; 0 shows none. */
    var placeholderRes = 0
    var errorRes = 0

    /** 加载图片时传入的上下边距 */
    var topMargin = 0
    var bottomMargin = 0

    override fun getItemCount(): Int = blocks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.comic_image_item, parent, false)
        v.setOnClickListener(clickListener)
        v.setOnLongClickListener { view ->
            val filter = longClickFilter
            if (filter != null) {
                // The tag is the block set in onBindViewHolder, so a long press reports whichever
                // block the row currently shows.
                val block = view.tag as ComicBlockData
                filter(block)
            } else {
                false
            }
        }
        return ComicViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val block = getBlock(position)
        val v = holder.itemView
        val imageView = v.findViewById<ImageView>(R.id.imageView)
        v.tag = block

        val displayUrl = block.getDisplayUrl(viewWidth)
        // An empty URL hides the image and returns early, skipping layout sizing, loading and
        // bindListener.
        if (displayUrl.isEmpty()) {
            imageView.visibility = View.GONE
            return
        }

        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.visibility = View.VISIBLE
        val h = block.displayHeight
        // A recycled row keeps its existing params object, and only its size is rewritten.
        val p = v.layoutParams ?: RecyclerView.LayoutParams(viewWidth, h)
        p.width = viewWidth
        p.height = h
        v.layoutParams = p
        imageView.layoutParams.width = viewWidth
        imageView.layoutParams.height = h

        val binder = imageBinder
        if (binder != null) {
            binder(displayUrl, imageView, viewWidth, h, position)
        } else {
            // 首张图且有占位图时用占位图作背景，且不加上边距
            val placeholderDrawable = placeholder
            // Only row 0 with a placeholder uses it as background and drops the top margin. Other
            // rows get a white background and topMargin.
            val effectiveTopMargin = if (position == 0 && placeholderDrawable != null) {
                imageView.background = placeholderDrawable
                0
            } else {
                imageView.setBackgroundColor(Color.WHITE)
                topMargin
            }
            ResourceLoader.loadIntoImageView(displayUrl, imageView, viewWidth, h, effectiveTopMargin, bottomMargin)
        }
        bindListener?.onBind(position, block)
    }

    fun getTotalHeight(): Int {
        if (totalHeightCache > 0) return totalHeightCache
        var h = 0
        // This sums getScaledHeight, derived from each block's width and height, not
        // displayHeight.
        for (i in 0 until itemCount) h += getScaledHeight(i)
        totalHeightCache = h
        return h
    }

    fun getScaledHeight(position: Int): Int {
        // Positions past the end count as 0 rather than throwing.
        if (position >= blocks.size) return 0
        val block = getBlock(position)
        // Scales height by viewWidth/width and truncates. For example, 720 tall by 1280 wide at
        // viewWidth 1080 gives 607. A width of 0 falls back to 640, so height 500 at viewWidth
        // 1080 gives 843.
        return (block.getHeight() * (viewWidth.toFloat() / (if (block.getWidth() == 0) 640 else block.getWidth()))).toInt()
    }

    private fun getBlock(position: Int): ComicBlockData = blocks[position]

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        try {
            val imageView = holder.itemView.findViewById<ImageView>(R.id.imageView)
            if (imageView == null) return
            // Clearing the Glide request stops a late load from landing in a row already reused
            // for another block.
            Glide.with(holder.itemView).clear(imageView)
        } catch (_: Exception) {
            // 清理失败时忽略
        }
    }
}
