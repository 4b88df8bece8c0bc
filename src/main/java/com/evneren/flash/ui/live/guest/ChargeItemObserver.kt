/*
 * Forwards each selected charge item, possibly null, from LiveData to the price binder so it can
 * mark the selection.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer
import com.evneren.flash.model.ChargeItem

internal class ChargeItemObserver(
    private val adapter: ChargePriceAdapter
) : Observer<ChargeItem> {
    override fun onChanged(o: ChargeItem?) {
        adapter.setSelectedItem(o)
    }

}
