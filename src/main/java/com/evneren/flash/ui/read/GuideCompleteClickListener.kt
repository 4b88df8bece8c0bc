/*
 * Loads feed detail through the rec view model for the host activity, then logs the guide-complete
 * event.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiRules

internal class GuideCompleteClickListener(private val fragment: ReadFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.readRecViewModel.loadFeedDetailFromActivity(fragment.requireActivity())
        // A null feed or field is sent as the text "null" by toString().
        BiRules.trackEvent("click,draw,create_guide_complete,201", fragment.viewModel.buildStatParams(),
            fragment.currentFeed?.authorId.toString(), fragment.currentFeed?.id.toString(),
            fragment.currentFeed?.type.toString(), fragment.currentFeed?.recPackageId.toString()
        )
    }
}
