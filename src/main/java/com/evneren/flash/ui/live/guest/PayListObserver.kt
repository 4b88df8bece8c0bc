/*
 * Feeds each charge item list emitted by the LiveData into the multitype adapter, replacing all of
 * its items at once.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer
import com.evneren.flash.model.ChargeItem
import me.drakeet.multitype.MultiTypeAdapter

internal class PayListObserver(
    private val adapter: MultiTypeAdapter
) : Observer<List<ChargeItem>> {

    override fun onChanged(t: List<ChargeItem>) {
        adapter.items = t
    }
}
