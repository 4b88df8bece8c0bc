/*
 * Panel for live filters and beauty settings: a filter list plus seek bars for beauty and
 * whiteness levels. It picks dark or regular item and beauty layouts based on lightTheme, then
 * wires up the list and both seek bars. Filter taps go out through onFilterSelectedListener, and
 * slider moves made by the user go out through onConfigChangeListener.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.ui.live.host.filter.FilterAdapter

class FilterBeautyConfigView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCachedLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener {
    var onConfigChangeListener: BeautyConfigView.ConfigChangeListener? = null
    var onFilterSelectedListener: ((Bitmap?, Int) -> Unit)? = null

    private val beautySeekBar: SeekBar
    private val whiteSeekBar: SeekBar
    private val filterAdapter: FilterAdapter

    /**
     * Reads and writes the adapter's selection directly, so no copy is kept here.
     */
    var selectedFilterIndex: Int
        get() {
            return filterAdapter.selectedPosition
        }
        set(value) {
            filterAdapter.selectPosition(value)
        }
    /**
     * Declared before init so it is already set when passed to FilterAdapter. It reads
     * onFilterSelectedListener at call time, so the listener may be assigned later.
     */
    private val filterSelectedHandler: ((Bitmap?, Int) -> Unit) = { bitmap, index ->
        onFilterSelectedListener?.invoke(bitmap, index)
    }

    init {
        inflate(context, R.layout.view_live_anchor_filter_beauty_config, this)
        val filterItemLayout = if (lightTheme) {
            R.layout.view_live_create_filter_item_dark
        } else {
            R.layout.view_live_create_filter_item
        }
        val beautyLayout = if (lightTheme) {
            R.layout.view_live_beauty_layout_dark
        } else {
            R.layout.view_live_beauty_layout
        }
        // Inflated against contentLayout without attaching, then added at index 0 by
        // addContentView.
        LayoutInflater.from(context).inflate(beautyLayout, contentLayout, false).also {
            addContentView(it, 0)
        }

        // Looked up after both inflations so a seek bar from either layout is found.
        beautySeekBar = findViewById(R.id.beautySeekBar)
        whiteSeekBar = findViewById(R.id.whiteSeekBar)
        filterAdapter = FilterAdapter(context, filterItemLayout, filterSelectedHandler)

        findViewById<RecyclerView>(R.id.filterListView).adapter = filterAdapter
        beautySeekBar.setOnSeekBarChangeListener(this)
        whiteSeekBar.setOnSeekBarChangeListener(this)
    }

    /**
     * Values go straight to the seek bars. Since onProgressChanged only reacts to user input, this
     * does not notify onConfigChangeListener.
     */
    fun setLevels(beauty: Int, white: Int) {
        beautySeekBar.progress = beauty
        whiteSeekBar.progress = white
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == beautySeekBar) {
                onConfigChangeListener?.onBeautyLevelChange(progress)
            } else if (seekBar == whiteSeekBar) {
                onConfigChangeListener?.onWhitenessLevelChange(progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
