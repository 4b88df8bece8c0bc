/*
 * Shows a centered system chat message as white 12sp text on a bubble background. The background
 * is built by NinePatchUtils from a bundled bitmap, using coordinates that mark a 2-pixel span
 * around the bitmap's center and a set of density-scaled insets.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import cn.almenex.common.utils.NinePatchUtils
import com.evneren.flash.R
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.data.action.ActionType

class SystemMessageView(context: Context) : ActionView(context) {

    override val actionType: ActionType = ActionType.ChatSys

    val textView = TextView(context)

    init {
        val density = resources.displayMetrics.density
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.pic_message2)
        // Insets of 12dp left and right and 7dp top and bottom, converted to pixels; at density 3
        // they are 36 and 21.
        val rect = Rect((12 * density).toInt(), (7 * density).toInt(), (12 * density).toInt(), (7 * density).toInt())

        textView.background = NinePatchUtils.createNinePatch(
                bitmap,
                bitmap.width / 2 - 1,
                bitmap.height / 2 - 1,
                bitmap.width / 2 + 1,
                bitmap.height / 2 + 1,
                resources,
                rect,
                ""
        )
        textView.setTextColor(Color.WHITE)
        textView.textSize = 12f
        textView.gravity = Gravity.CENTER
        addView(textView, -2, -2)

        (textView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
    }


}
