/*
 * Shows the fragment's loading view when a refresh starts (state 1) and no items are displayed
 * yet; any other state changes nothing.
 */
package com.evneren.flash.ui.userspace

import androidx.lifecycle.Observer
import com.evneren.flash.widget.GlobalStateView
import kotlinx.android.synthetic.main.fragment_user_works.*

class LoadStateObserver(private val owner:UserSpaceWorksFragment): Observer<Int> {

    override fun onChanged(it: Int?) {
        when(it){
            1 -> {
                if (owner.adapter.items.isEmpty()) {
                    owner.stateView.showLoading()
                }
            }
        }
    }
}
