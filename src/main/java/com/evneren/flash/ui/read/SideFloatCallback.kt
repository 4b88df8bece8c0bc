/*
 * Logs the guide-abbreviate event when the side float view is expanded by the user; every other
 * state change is ignored.
 */
package com.evneren.flash.ui.read

import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.widget.SideFloatView

internal class SideFloatCallback(private val fragment: ReadFragment) : (SideFloatView, Boolean, Boolean) -> Unit {

    override fun invoke(sideView: SideFloatView, expanded: Boolean, byUser: Boolean) {
        if (expanded && byUser)
            // No stat params here; null feed fields go out as "null".
            BiRules.trackEvent("click,draw,create_guide_abbreviate,201",
                fragment.currentFeed?.authorId.toString(), fragment.currentFeed?.id.toString(),
                fragment.currentFeed?.type.toString(), fragment.currentFeed?.recPackageId.toString()
            )
    }
}
