/*
 * Ends the pull-to-refresh gesture on the refresh layout for two state codes.
 */
package com.evneren.flash.ui.userspace

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

internal class RefreshStateObserver(private val fragment: UserSpaceFragment) : Observer<Int> {
    override fun onChanged(data: Int?) {
        // -1 finishes as failed and 5 as successful, and null or any other code changes nothing.
        when (data) {
            -1 -> fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            5 -> {
                fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            }
        }
    }
}
