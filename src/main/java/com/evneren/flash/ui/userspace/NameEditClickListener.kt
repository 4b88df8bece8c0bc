/*
 * Opens the profile editor from the user name, then records a click event with the tapped view for
 * analytics.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.utils.analytics.BiUtil

internal class NameEditClickListener(private val observer: UserSpaceStateObserver) : View.OnClickListener {
    override fun onClick(v: View) {
        AppRouter.startProfileEdit(observer.fragment.requireContext())
        BiUtil.trackClick("click_096", view = v)
    }
}
