/*
 * Shows the ad SDK's native express ads as items in a multitype list. Each bind moves the ad's
 * prebuilt view into the holder's AdContainerView. When the ad offers filter words, bind also
 * attaches a DislikeDialog, and a word picked there is forwarded with the ad to
 * onDislikeItemSelected.
 */
package com.evneren.flash.ui.feed

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.evneren.flash.R
import com.evneren.flash.dialog.DislikeDialog
import com.drakeet.multitype.ItemViewBinder

class NativeAdBinder(
    private val activity: Activity,
    private val adWidth: Int,
    private val adHeight: Int,
    private val onDislikeItemSelected: (TTNativeExpressAd, String) -> Unit
) : ItemViewBinder<TTNativeExpressAd, AdViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AdViewHolder {
        val view = inflater.inflate(R.layout.view_feed_native_ad, parent, false)
        return AdViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdViewHolder, item: TTNativeExpressAd) {
        val nativeExpressAd = item
        val adView = nativeExpressAd.expressAdView
        if (adView != null) {
            val adContainerView = holder.findViewById(R.id.adContainer) as AdContainerView
            // An Android view can have only one parent, so the ad view is detached from any
            // earlier container before it is added. The check skips this work when the holder
            // already shows this ad.
            if (adView.parent != adContainerView) {
                (adView.parent as? ViewGroup)?.removeView(adView)
                // Clears any other ad left in a recycled holder.
                adContainerView.removeAllViews()
                adContainerView.addView(adView)
            }
        } else {
            val adContainerView = holder.findViewById(R.id.adContainer) as AdContainerView
            // With no ad view, the container is emptied so a recycled holder does not show a
            // leftover ad.
            adContainerView.removeAllViews()
        }

        nativeExpressAd.filterWords?.let { filterWords ->
            if (!filterWords.isEmpty()) {
                // A new dialog is built on each bind, registered with the ad, and then given its
                // listener.
                val dislikeDialog = DislikeDialog(holder.itemView.context, filterWords)
                nativeExpressAd.setDislikeDialog(dislikeDialog)
                dislikeDialog.listener = NativeAdDislikeListener(nativeExpressAd)
            }
        }
    }

    private inner class NativeAdDislikeListener(
        private val ad: TTNativeExpressAd
    ) : DislikeDialog.OnFilterWordSelectedListener {
        override fun onFilterWordSelected(word: FilterWord) {
            // Only the filter word's name reaches the callback.
            onDislikeItemSelected(ad, word.name)
        }
    }

}
