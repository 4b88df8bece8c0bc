/*
 * Chat row for a user message. A vertical container holds a text row (avatar plus text) and an
 * image row (avatar plus image), and the image row stays hidden until an image is set. Setting
 * avatarUrl loads the avatar into both rows. The image is fitted to the reference size, then
 * scaled in onMeasure by the measured width over a 750-wide design. completeEnter builds both rows
 * left-aligned and runs once from init.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.util.ResourceLoader
import kotlin.math.min
import kotlin.math.roundToInt

class UserChatView(context: Context) : ActionView(context) {

    override val actionType: ActionType = ActionType.ChatUser

    var leftSide = false
    val rightSide: Boolean
        get() = !leftSide

    var avatarUrl: String? = null
        set(value) {
            field = value
            // Both avatars load the same original-size URL; null leaves the current images in
            // place.
            value?.let {
                ResourceLoader.loadInto(ResourceLoader.toOriginalUrl(value), avatarLeft)
                ResourceLoader.loadInto(ResourceLoader.toOriginalUrl(value), avatarRight)
            }
        }

    var image: String? = null
        set(value) {
            field = value
            // Null hides the whole image row, including its avatar.
            if (value == null) {
                imageRow.visibility = View.GONE
            } else {
                imageRow.visibility = View.VISIBLE
                ResourceLoader.loadInto(ResourceLoader.toOriginalUrl(value), imageView)
            }
        }

    var text: CharSequence? = null
        set(value) {
            field = value
            textView.text = value
        }

    var imageWidth = 0
        set(value) {
            // Each change refits at scale 1; onMeasure reapplies the width-based scale on the next
            // measure.
            field = value
            applyScale(1f)
        }

    var imageHeight = 0
        set(value) {
            field = value
            applyScale(1f)
        }

    val avatarLeft = ImageView(context)

    val avatarRight = ImageView(context)

    val textView = TextView(context)

    val imageView = ImageView(context)

    val leftRow = LinearLayout(context)

    val imageRow = LinearLayout(context)

    var avatarSize = 80

    val density = resources.displayMetrics.density

    val container = LinearLayout(context)

    init {

        // Replaced by 40dp in pixels before any avatar is added.
        avatarSize = (resources.displayMetrics.density * 40).toInt()

        leftRow.orientation = LinearLayout.HORIZONTAL
        imageRow.orientation = LinearLayout.HORIZONTAL
        container.orientation = LinearLayout.VERTICAL
        imageRow.visibility = View.GONE

        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        val margin5dp = (5f * density).roundToInt()

        leftRow.setPadding(0, margin5dp, 0, margin5dp)
        imageRow.setPadding(0, margin5dp, 0, margin5dp)

        container.addView(leftRow, -2, -2)
        container.addView(imageRow, -2, -2)
        addView(container, -1, -2)

        completeEnter()

    }

    fun completeEnter() {
        leftSide = true
        // Both rows are emptied first, so calling this again re-adds the same child views instead
        // of throwing because they already have a parent.
        imageRow.removeAllViews()
        leftRow.removeAllViews()

        imageRow.addView(avatarRight, avatarSize, avatarSize)
        (avatarRight.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Each avatar gets 10dp on both sides.
            rightMargin = (density * 10).toInt()
            leftMargin = rightMargin
        }
        imageRow.addView(imageView)
        textView.gravity = Gravity.LEFT
        leftRow.addView(avatarLeft, avatarSize, avatarSize)
        (avatarLeft.layoutParams as ViewGroup.MarginLayoutParams).apply {
            rightMargin = (density * 10).toInt()
            leftMargin = rightMargin
        }
        leftRow.addView(textView, -2, -2)
        container.gravity = Gravity.LEFT
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: a width of 1080 gives a scale of 1.44. It is applied before super measures, so
        // the children are measured with the new sizes.
        val scale = MeasureSpec.getSize(widthMeasureSpec) / 750f
        applyScale(scale)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun applyScale(scale: Float) {
        // A zero in either dimension skips everything, including the text width, which also avoids
        // dividing by zero.
        if (imageWidth == 0 || imageHeight == 0) return
        // Keeps the aspect ratio inside a 440 square and also enlarges smaller images: 880x440
        // gives s 0.5, so 440x220, which at scale 1.44 becomes 633x316.
        val s = min(LayoutConstants.referenceSize / imageWidth, LayoutConstants.referenceSize / imageHeight)
        imageView.layoutParams.width = (imageWidth * s * scale).toInt()
        imageView.layoutParams.height = (s * imageHeight * scale).toInt()
        // The text wraps at 580 design units, which is 835 pixels at scale 1.44.
        textView.maxWidth = (scale * 580f).toInt()
    }

}
