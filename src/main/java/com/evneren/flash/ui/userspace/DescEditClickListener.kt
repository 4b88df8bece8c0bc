/*
 * Opens the profile editor from the description area, then records a click event with the tapped
 * view for analytics.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.utils.analytics.BiUtil

internal class DescEditClickListener(private val observer: UserSpaceStateObserver) : View.OnClickListener {
    override fun onClick(v: View) {
        AppRouter.startProfileEdit(observer.fragment.requireContext())
        BiUtil.trackClick("click_097", view = v)
    }
}
