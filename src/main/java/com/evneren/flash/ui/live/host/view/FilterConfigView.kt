/*
 * Shows filter choices in a RecyclerView taken from an inflated layout. Each pick in FilterAdapter
 * is passed on to onFilterSelectedListener with its bitmap and index. selectedIndex reads and
 * writes the adapter's selection.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.ui.live.host.filter.FilterAdapter

/**
 * 滤镜配置视图
 */
class FilterConfigView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCachedLayout(context, attrs, defStyleAttr) {

    /** 列表项适配器 */
    private val filterAdapter: FilterAdapter =
        FilterAdapter(context, R.layout.view_live_create_filter_item) { bitmap, index ->
            onFilterSelectedListener?.invoke(bitmap, index)
        }

    init {
        View.inflate(context, R.layout.view_live_create_filter_config, this)
        val filterListView = findViewByIdCached(R.id.filterListView) as RecyclerView
        // The adapter's lambda reads onFilterSelectedListener when an item is picked, so a
        // listener set after construction is still called.
        filterListView.adapter = filterAdapter
    }

    /** 滤镜选中监听 */
    var onFilterSelectedListener: ((Bitmap?, Int) -> Unit)? = null

    /** 选中项 */
    var selectedIndex: Int
        /** 获取选中索引 */
        get() = filterAdapter.selectedPosition
        /** 设置选中索引 */
        set(value) = filterAdapter.selectPosition(value)
}
