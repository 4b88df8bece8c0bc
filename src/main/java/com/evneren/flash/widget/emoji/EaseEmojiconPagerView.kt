/*
 * Shows emoji groups as one run of grid pages and reports group and page changes. initPages cuts
 * each group into pages of columns × rows cells and sets the adapter. The adapter shares the
 * pageViews list. A page-change listener maps the pager's global position back to a group and to a
 * page inside that group. A NORMAL group's pages end with a null cell that acts as the delete key.
 * Clicks on that cell go to onDeleteClicked; clicks on other cells go to onEmojiClicked.
 */
package com.evneren.flash.widget.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide

/**
 * A pager of emoji grids. Each package (group) is cut into pages of columns x rows cells; a page of
 * NORMAL emoji keeps its last cell for the delete key. The pages of all groups follow each other,
 * and the listener is told when the group or the page inside the group changes.
 */
class EaseEmojiconPagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    interface PagerViewListener {
        /** Called when the pager moves into another group, with that group's page count. */
        fun onGroupSelected(groupPosition: Int, groupPageCount: Int)

        /** Called with the index of the current page inside its group. */
        fun onGroupPageSelected(position: Int)

        /** Called once the groups are laid out, with the largest page count of a group. */
        fun onPagerInit(maxPageCount: Int)

        /** Called when the largest page count of a group changes. */
        fun onMaxPageCountChanged(maxPageCount: Int)

        fun onDeleteClicked()

        fun onEmojiClicked(emoji: EmojiItem?)
    }

    var groups: MutableList<EmoticonGroupEntity> = arrayListOf()

    /**
     * The same list instance backs pageAdapter, so clearing or filling it changes what the adapter
     * shows.
     */
    val pageViews: MutableList<View> = arrayListOf()

    val pageAdapter: PagerAdapter = EmojiPagesAdapter(pageViews)

    var maxPageCount = 0

    private var columns = 7
    private var rows = 4
    private var listener: PagerViewListener? = null
    /**
     * Stays -1 until initPages, so the first page selection always reports a group. After that,
     * onGroupSelected fires only when the group changes.
     */
    private var currentGroup = -1

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Sums page counts group by group. With groups of 3 and 2 pages, position 4 lands
                // in group 1 (first = 3) at page 1.
                var first = 0
                for ((index, group) in groups.withIndex()) {
                    val count = getPageCount(group)
                    if (position < first + count) {
                        if (index != currentGroup) {
                            currentGroup = index
                            listener?.onGroupSelected(index, count)
                        }
                        listener?.onGroupPageSelected(position - first)
                        return
                    }
                    first += count
                }
            }
        })
    }

    fun setPagerViewListener(listener: PagerViewListener) {
        this.listener = listener
    }

    /**
     * Order matters. Pages are rebuilt and maxPageCount recomputed before the adapter is set; only
     * then are onPagerInit and group 0 reported. A NORMAL group needs columns × rows > 1,
     * otherwise getPageCount divides by zero.
     */
    fun initPages(groups: MutableList<EmoticonGroupEntity>, columns: Int, rows: Int) {
        this.groups = groups
        this.columns = columns
        this.rows = rows
        pageViews.clear()
        maxPageCount = 0
        for (group in groups) {
            maxPageCount = Math.max(maxPageCount, getPageCount(group))
            pageViews.addAll(createGroupPages(group))
        }
        adapter = pageAdapter
        listener?.onPagerInit(maxPageCount)
        if (groups.isNotEmpty()) {
            currentGroup = 0
            listener?.onGroupSelected(0, getPageCount(groups[0]))
        }
    }

    /** Cells of one page that hold emoji. */
    private fun emojiPerPage(group: EmoticonGroupEntity): Int {
        val cells = columns * rows
        // With the default 7 × 4 grid, a NORMAL page holds 27 emoji plus the delete cell; other
        // kinds hold 28.
        return if (group.type == EmojiItem.EmojiIconKind.NORMAL) cells - 1 else cells
    }

    fun getPageCount(group: EmoticonGroupEntity): Int {
        val perPage = emojiPerPage(group)
        // Ceiling division. For example, 30 NORMAL emoji give (30 + 26) / 27 = 2 pages, and an
        // empty group gives 0 pages.
        return (group.emojiconList.size + perPage - 1) / perPage
    }

    fun createGroupPages(group: EmoticonGroupEntity): List<View> {
        val perPage = emojiPerPage(group)
        val pages = arrayListOf<View>()
        for (page in 0 until getPageCount(group)) {
            // For 30 NORMAL emoji, page 1 takes indices 27 up to min(30, 54) = 30, which is 3
            // emoji followed by the delete cell.
            val from = page * perPage
            val cells: MutableList<EmojiItem?> =
                group.emojiconList.subList(from, Math.min(group.emojiconList.size, from + perPage)).toMutableList()
            if (group.type == EmojiItem.EmojiIconKind.NORMAL) {
                // A null cell is the delete key.
                cells.add(null)
            }
            val grid = EmojiGridView(context)
            grid.numColumns = columns
            grid.adapter = EmojiCellAdapter(cells)
            // The grid position indexes this page's cells list directly, so the trailing null maps
            // to the delete key.
            grid.setOnItemClickListener { _, _, position, _ ->
                val emoji = cells[position]
                if (emoji == null) {
                    listener?.onDeleteClicked()
                } else {
                    listener?.onEmojiClicked(emoji)
                }
            }
            pages.add(grid)
        }
        return pages
    }

    /**
     * Compares against the pages of all groups, so this is true only on the last page of the last
     * group. With no pages, the index is -1 and the result is false.
     */
    fun isOnLastPage(): Boolean = currentItem == pageViews.size - 1

    private class EmojiPagesAdapter(val views: List<View>) : PagerAdapter() {
        override fun getCount(): Int = views.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * POSITION_NONE makes the pager drop and re-instantiate every page whenever the data
         * changes.
         */
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
    }

    private class EmojiCellAdapter(val cells: List<EmojiItem?>) : BaseAdapter() {
        override fun getCount(): Int = cells.size

        override fun getItem(position: Int): Any? = cells[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Each cell is a 36dp square ImageView, reused through convertView when possible.
            val size = (36 * parent.resources.displayMetrics.density).toInt()
            val imageView = convertView as? ImageView ?: ImageView(parent.context).apply {
                layoutParams = AbsListView.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            val emoji = cells[position]
            // A null cell shows the system delete icon, a non-zero icon shows a built-in drawable,
            // and anything else loads image through Glide.
            when {
                emoji == null -> imageView.setImageResource(android.R.drawable.ic_input_delete)
                emoji.icon != 0 -> imageView.setImageResource(emoji.icon)
                else -> Glide.with(imageView).load(emoji.image).into(imageView)
            }
            return imageView
        }
    }
}
