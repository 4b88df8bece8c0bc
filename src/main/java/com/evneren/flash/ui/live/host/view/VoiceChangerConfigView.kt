/*
 * Hosts the voice changer list. It builds a VoiceAdapter for the inflated RecyclerView, forwards
 * item clicks to onItemClickListener, and exposes the selection as a voice value through
 * selectedType.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.evneren.flash.ui.live.host.filter.VoiceAdapter

class VoiceChangerConfigView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCachedLayout(context, attrs, defStyleAttr) {

    private val adapter: VoiceAdapter

    init {
        inflate(context, R.layout.view_live_create_voice_changer_config, this)

        // When the base class's lightTheme is true, the dark item layout and the primary text
        // color filter are used; otherwise the filter is 0.
        val darkTheme = lightTheme
        val itemLayoutId = if (darkTheme) R.layout.view_live_create_filter_item_dark else R.layout
            .view_live_create_filter_item
        adapter = VoiceAdapter(context, itemLayoutId, {
            // onItemClickListener is read at click time, so it can be assigned after construction.
            onItemClickListener?.invoke(it)
        })
        adapter.colorFilter = if (darkTheme) androidx.core.content.res.ResourcesCompat.getColor(
            resources,
            R.color.text_primary, null
        ) else 0
        findCachedView<RecyclerView>(R.id.voiceChangerListView).adapter = adapter
    }

    var onItemClickListener: ((Int) -> Unit)? = null

    var selectedType: Int
        get() = VoiceAdapter.getVoiceValue(adapter.selectedPosition) ?: 0
        set(value) {
            adapter.selectPosition(VoiceAdapter.findVoiceIndex(value))
        }

}
