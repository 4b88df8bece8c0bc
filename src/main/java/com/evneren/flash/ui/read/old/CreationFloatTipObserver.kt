/*
 * The first time the flag turns true, inflates the creation float tip from its ViewStub. It then
 * wires the tip's click to ShareClickListener and its expand events to SideFloatVisibilityHandler.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.view.ViewStub
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.SideFloatView

class CreationFloatTipObserver(val fragment: OldReadFragment) : Observer<Boolean?> {
    override fun onChanged(show: Boolean?) {
        val oldCreationFloatTip = fragment.view?.findViewById<SideFloatView>(R.id.creationFloatTipView)
        // If the tip is already in the view hierarchy, nothing is redone, and a false value never
        // removes it.
        if (show == true && oldCreationFloatTip == null) {
            val stub = fragment.requireView().findViewById<ViewStub>(R.id.creationFloatTipStub)
            // Making a ViewStub visible inflates its layout, so the tip can then be found by id.
            stub.visibility = View.VISIBLE
            val floatTipView = fragment.view?.findViewById<SideFloatView>(R.id.creationFloatTipView)

            floatTipView?.setOnClickListener(ShareClickListener(fragment))
            floatTipView?.setOnExpandListener(SideFloatVisibilityHandler(fragment))
        }
    }
}
