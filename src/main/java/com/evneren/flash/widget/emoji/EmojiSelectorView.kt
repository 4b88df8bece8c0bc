/*
 * Emoji panel made of a scrollable strip of package icons, a paged emoji grid
 * (EaseEmojiconPagerView), a page indicator and a send button, all inflated from one layout.
 * setEmojiData rebuilds the pager's groups and pages and the icon strip from a list of
 * EmojiPackage objects, keeping each icon's strip index equal to its group's index. Tapping an
 * icon turns that index into a page number. Pager callbacks flow back through pagerListener to
 * update the indicator and to highlight and centre the icon, while emoji, delete and send actions
 * are forwarded to listener.
 */
package com.evneren.flash.widget.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evneren.flash.R
import com.evneren.flash.model.EmojiPackage
import com.evneren.flash.widget.emoji.EmojiItem.EmojiIconKind

class EmojiSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Grid size of each pager page, handed to initPages as columns then rows.
     */
    private val rows = 4
    private val columns = 7

    /**
     * Reads and writes the enabled state of the send button, which is looked up by id on every
     * access; when disabled it is also drawn at 30% opacity.
     */
    var sendButtonEnabled: Boolean
        get() {
            val button = findViewById<TextView>(R.id.btnSend)
            return button.isEnabled
        }
        set(value) {
            val button = findViewById<TextView>(R.id.btnSend)
            button.isEnabled = value
            val viewBtn = findViewById<TextView>(R.id.btnSend)
            viewBtn.alpha = if (value) 1f else 0.3f
        }

    /**
     * Handed to initPages in init while still empty; later data goes into the pager's own groups
     * list through addPackage.
     */
    private val packages: MutableList<EmoticonGroupEntity> = arrayListOf()

    // Jumps the pager to the first page of the tapped package.
    private val groupClickListener = OnClickListener {
        // The tag is the group index stored by setEmojiData; a view without an Int tag would throw
        // here.
        val position = it.tag as Int

        val parent = findViewById<EaseEmojiconPagerView>(R.id.emojiViewPager)

        if (parent.adapter != null && position >= 0 && position < parent.groups.size) {

            var count = 0

            // The pages of all earlier groups are summed to get this group's first page: with
            // groups of 3, 2 and 4 pages, tapping the third icon gives 3 + 2 = 5.
            for (i in 0 until position) {
                count += parent.getPageCount(parent.groups[i])
            }
            parent.setCurrentItem(count, true)
        }
    }

    private val pagerListener = object : EaseEmojiconPagerView.PagerViewListener {
        // Marks the strip icon whose index equals page as selected and passes group to the
        // indicator as its page count.
        override fun onGroupSelected(page: Int, group: Int) {
            findViewById<EaseEmojiconIndicatorView>(R.id.emojiPageIndicator).setPageCount(group)

            var left = 0f
            findViewById<LinearLayout>(R.id.emojiGroupLayout).let { layout ->
                val childCount = layout.childCount
                for (i in 0 until childCount) {
                    val view = layout.getChildAt(i)
                    view.isSelected = i == page

                    if (view.isSelected) {
                        left = view.left.toFloat()
                    }
                }
                // Scrolls so the selected icon's left edge lands at the middle of the strip: an
                // icon at left 500 px in a 400 px wide strip scrolls to 300.
                val offsetX = (left - findViewById<HorizontalScrollView>(R.id.emojiGroupScrollView).width / 2).toInt()
                findViewById<HorizontalScrollView>(R.id.emojiGroupScrollView).smoothScrollTo(offsetX, 0)
            }
        }

        override fun onGroupPageSelected(position: Int) {
            findViewById<EaseEmojiconIndicatorView>(R.id.emojiPageIndicator).setCurrentPage(position)
        }

        override fun onPagerInit(i: Int) {
            findViewById<EaseEmojiconIndicatorView>(R.id.emojiPageIndicator)
                .initIndicator(i)
        }

        // Both pager initialisation and a change in the largest page count rebuild the indicator
        // with the given number.
        override fun onMaxPageCountChanged(state: Int) {
            findViewById<EaseEmojiconIndicatorView>(R.id.emojiPageIndicator)
                .initIndicator(state)
        }

        override fun onDeleteClicked() {
            listener?.onDeleteClicked()
        }

        // A null emoji is dropped rather than forwarded.
        override fun onEmojiClicked(emoji: EmojiItem?) {
            if (emoji == null) return
            listener?.onEmojiSelected(emoji)
        }
    }

    init {
        orientation = VERTICAL
        // Inflation must come first, because every findViewById below, and in the properties
        // above, needs these child views.
        inflate(context, R.layout.view_emoji_selector, this)

        findViewById<LinearLayout>(R.id.emojiGroupLayout).removeAllViews()

        val pagerView = findViewById<EaseEmojiconPagerView>(R.id.emojiViewPager)

        // Registering the listener before initPages means any callback that initPages raises
        // already reaches the indicator.
        pagerView.setPagerViewListener(pagerListener)
        pagerView.initPages(packages, columns, rows)

        findViewById<TextView>(R.id.btnSend)
            .setOnClickListener {
                listener?.onSendClicked()
            }
    }

    /**
     * Declared after init, so its null initialiser runs after the init block. The send click
     * lambda only reads it at click time, but a value set inside init would be overwritten.
     */
    var listener: EmojiSelectorListener? = null

    /**
     * Raises the pager's maxPageCount when this group needs more pages, appends the group's pages,
     * notifies the adapter if there is one, then records the group. This keeps groups in the same
     * order as the icons.
     */
    private fun addPackage(group: EmoticonGroupEntity) {
        val pagerView = findViewById<EaseEmojiconPagerView>(R.id.emojiViewPager)
        val count = pagerView.getPageCount(group)
        if (count > pagerView.maxPageCount) {
            pagerView.maxPageCount = count
        }
        pagerView.pageViews.addAll(pagerView.createGroupPages(group))
        if (pagerView.pageAdapter != null) {
            pagerView.pageAdapter.notifyDataSetChanged()
        }
        pagerView.groups.add(group)
    }

    fun setEmojiData(pkgs: List<EmojiPackage>) {
        val pagerView = findViewById<EaseEmojiconPagerView>(R.id.emojiViewPager)
        // Old pages and groups are cleared and the adapter notified before new packages are added,
        // so stale pages are not mixed with the new ones.
        val oldData = pagerView.pageViews
        oldData.clear()
        pagerView.groups.clear()
        if (pagerView.pageAdapter != null) {
            pagerView.pageAdapter.notifyDataSetChanged()
        }
        findViewById<LinearLayout>(R.id.emojiGroupLayout).removeAllViews()
        val inflater = LayoutInflater.from(context)
        var groupIndex = 0
        for (pack in pkgs) {
            val group = mutableListOf<EmojiItem>()
            // isDynamic == 1 is checked first, so a dynamic package of size 1 is DYNAMIC, not
            // BIG_EXPRESSION.
            val kind = when {
                pack.isDynamic == 1 -> EmojiIconKind.DYNAMIC
                pack.size == 1 -> EmojiIconKind.BIG_EXPRESSION
                else -> EmojiIconKind.NORMAL
            }
            for (item in pack.emojiList) {
                // The drawable id is 0; these items carry their picture through the image field
                // instead.
                val emoji = EmojiItem(0, item.text, kind)
                emoji.id = item.id
                emoji.packageId = item.packageId
                emoji.image = item.image
                group.add(emoji)
            }
            addPackage(EmoticonGroupEntity(group, pack.id.toString(), kind, pack.image))

            val iconView = inflater.inflate(R.layout.view_emoji_package_icon, findViewById<LinearLayout>(R.id.emojiGroupLayout), false)
            val imageView = iconView.findViewById<ImageView>(R.id.imageView)
            iconView.setOnClickListener(groupClickListener)
            // groupIndex counts packages in order, matching each group's position in the pager's
            // groups list that groupClickListener indexes.
            iconView.tag = groupIndex
            // Glide loads the package image into the icon asynchronously.
            com.bumptech.glide.Glide.with(context).asDrawable().load(pack.image).into(imageView)
            findViewById<LinearLayout>(R.id.emojiGroupLayout).addView(iconView)
            groupIndex++
        }

        // After a rebuild, the first icon is highlighted and the indicator gets the first group's
        // page count, or 0 when no packages were given.
        pagerListener.onGroupSelected(0, kotlin.run {
            val pagerInner = findViewById<EaseEmojiconPagerView>(R.id.emojiViewPager)
            if (pagerInner.groups.size > 0) {
                pagerInner.getPageCount(pagerInner.groups[0])
            } else {
                0
            }
        })
    }

    fun isLastPage() = findViewById<EaseEmojiconPagerView>(R.id.emojiViewPager).isOnLastPage()

    interface EmojiSelectorListener {
        fun onDeleteClicked()
        fun onEmojiSelected(emoji: EmojiItem)
        fun onSendClicked()
    }
}
