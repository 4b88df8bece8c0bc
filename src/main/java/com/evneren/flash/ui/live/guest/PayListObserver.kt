package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer
import com.evneren.flash.model.ChargeItem
import e.a.a.e_2

/**
 * Forwards each emitted charge-item list to the price list adapter.
 */
internal class PayListObserver(
    private val adapter: e_2
) : Observer<List<ChargeItem>> {

    override fun onChanged(t: List<ChargeItem>) {
        adapter.a(t)
    }
}
