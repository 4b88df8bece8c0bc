/*
 * Supplies a banner item callback that ignores both the view and the banner data.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import com.evneren.flash.model.BannerData

/**
 * Banner 条目回调，不做任何处理
 */
internal object BannerItemBinder : (View, BannerData) -> Unit {
    override fun invoke(view: View, data: BannerData) {
    }
}
