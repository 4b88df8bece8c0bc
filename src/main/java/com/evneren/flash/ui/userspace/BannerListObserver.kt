/*
 * Reacts to a new banner list by hiding the banner container when the list is empty, then hands
 * the list to the fragment's banner adapter.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.BannerData

/**
 * Banner数据监听
 */
internal class BannerListObserver(private val fragment: UserSpaceFragment)
    : Observer<List<BannerData>> {
    override fun onChanged(data: List<BannerData>?) {
        // A null list throws here, before the adapter is updated.
        fragment.requireView().findViewById<FrameLayout>(R.id.bannerLayout).visibility =
                if (data!!.isNotEmpty()) View.VISIBLE else View.GONE
        fragment.bannerListAdapter.setBanners(data)
    }
}
