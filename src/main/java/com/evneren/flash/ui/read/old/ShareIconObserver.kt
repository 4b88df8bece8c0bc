/*
 * Picks the share button icon from a share channel key, falling back to the default icon.
 */
package com.evneren.flash.ui.read.old

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 分享图标监听器
 * 处理分享类型图标变化
 */
internal class ShareIconObserver(private val fragment: OldReadFragment) : Observer<String?> {

    override fun onChanged(value: String?) {
        // A null key and any key that does not match, including one in different case, use
        // ic_draw_share.
        val iconRes = when (value) {
            "qzone" -> R.drawable.ic_draw_share_qzone
            "weibo" -> R.drawable.ic_draw_share_weibo
            "moment" -> R.drawable.ic_draw_share_moment
            else -> R.drawable.ic_draw_share
        }
        fragment.requireView().findViewById<ImageView>(R.id.btnShare).setImageResource(iconRes)
    }
}
