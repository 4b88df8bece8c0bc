/*
 * A GridView that, on each measure pass, derives its vertical spacing from the column width and
 * the first child's current height, then measures as usual.
 */
package com.evneren.flash.widget.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView
import com.evneren.flash.R

class EmojiGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    private var spacing: Int = -1

    private val maxSpacing = resources.getDimensionPixelSize(R.dimen.emoji_grid_max_space)
    private val minSpacing = resources.getDimensionPixelSize(R.dimen.emoji_grid_min_space)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = childCount
        val width = View.MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // Example: 700 px of content width and 7 columns give 100 px cells, and a first child 80
        // px tall gives (100 - 80) * 2 = 40, which is then clamped to the minSpacing..maxSpacing
        // range. With no children or no columns, the spacing is left as it was.
        if (count > 0 && numColumns > 0) {
            val spec = width / numColumns
            val rows = Math.ceil(count * 1.0 / numColumns)
            var itemH = getChildAt(0).height
            verticalSpacing = Math.min(maxSpacing,
                Math.max((spec - itemH) * 2, minSpacing))
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun performItemClick(view: View?, position: Int, id: Long): Boolean {
        return super.performItemClick(view, position, id)
    }
}
