/*
 * Base for live message binders; subclasses read the dimmed flag when binding.
 */
package com.evneren.flash.ui.live.common

import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder

abstract class BaseLiveMessageAdapter<T, VH : RecyclerView.ViewHolder> : ItemViewBinder<T, VH>() {
    var dimmed = false
}
