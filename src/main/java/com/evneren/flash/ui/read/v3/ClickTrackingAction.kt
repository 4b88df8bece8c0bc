/*
 * Reports a click on the given view as "click_012", with the fragment's feed id, type and rec
 * package id (null entries when feedData is null).
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

class ClickTrackingAction(private val fragment: ReadFragment) : (View) -> Unit{
    override fun invoke(v: View) {
        BiUtil.trackClick("click_012", v, fragment, value = arrayOf(
                fragment.feedData?.id, fragment.feedData?.type,
                fragment.feedData?.recPackageId))
    }
}
