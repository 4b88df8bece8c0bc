/*
 * A RelativeLayout that inflates view_avatar to show an avatar image with a text flag. The
 * constructor applies optional XML dimensions to the flag and the image, falling back to the
 * values the layout already sets. liveAnchor shows or hides the flag. liveOnline sets the image's
 * selected state and the flag text. avatarUrl loads the image through Glide, with the default
 * drawable as fallback.
 */
package com.evneren.flash.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.evneren.flash.R

class AvatarView : RelativeLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The two shorter constructors chain here with null attrs and style 0, so setup runs once. The
     * layout must be inflated first, because every findViewById below looks up its children.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_avatar, this)

        val arrays = context.obtainStyledAttributes(attrs, R.styleable.AvatarView)

        // getDimension returns pixels, so the size is set in PX to avoid scaling it a second time;
        // a missing attribute keeps the current text size.
        findViewById<TextView>(R.id.anchorFlagView).setTextSize(TypedValue.COMPLEX_UNIT_PX, arrays.getDimension(R.styleable.AvatarView_textFlagSize, findViewById<TextView>(R.id.anchorFlagView).textSize))
        // Each padding falls back to the flag's current padding on that side, so only the sides
        // given in XML change.
        val paddingLeft = arrays.getDimensionPixelOffset(R.styleable.AvatarView_textFlagPaddingLeft, findViewById<TextView>(R.id.anchorFlagView).paddingLeft)
        val paddingRight = arrays.getDimensionPixelOffset(R.styleable.AvatarView_textFlagPaddingRight, findViewById<TextView>(R.id.anchorFlagView).paddingRight)
        val paddingTop = arrays.getDimensionPixelOffset(R.styleable.AvatarView_textFlagPaddingTop, findViewById<TextView>(R.id.anchorFlagView).paddingTop)
        val paddingBottom = arrays.getDimensionPixelOffset(R.styleable.AvatarView_textFlagPaddingBottom, findViewById<TextView>(R.id.anchorFlagView).paddingBottom)
        findViewById<TextView>(R.id.anchorFlagView).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        // One value pads all four sides of the image, defaulting to its left padding. For example,
        // an avatarPadding of 4px gives 4px on each side and a 4px bottom margin on the flag.
        val borderPadding = arrays.getDimensionPixelOffset(R.styleable.AvatarView_avatarPadding, findViewById<ImageView>(R.id.imageView).paddingLeft)
        findViewById<ImageView>(R.id.imageView).setPadding(borderPadding, borderPadding, borderPadding, borderPadding)
        findViewById<TextView>(R.id.anchorFlagView).let {
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = borderPadding
        }
        // The TypedArray is recycled only after all reads, since it must not be used afterwards.
        arrays.recycle()
    }

    /**是否为主播*/
    var liveAnchor: Boolean = false
        set(value) {
            field = value
            // GONE, unlike INVISIBLE, also frees the flag's space in the layout.
            findViewById<TextView>(R.id.anchorFlagView).visibility = if (value) View.VISIBLE else View.GONE
        }
    /**是否上线*/
    var liveOnline: Boolean = false
        set(value) {
            field = value
            // Online status drives both the image's selected state and the flag text, while the
            // flag's visibility stays under liveAnchor alone.
            findViewById<ImageView>(R.id.imageView).isSelected = value
            findViewById<TextView>(R.id.anchorFlagView).setText(if(value) R.string.text_live_online else R.string.live_anchor)
        }
    /**头像地址*/
    var avatarUrl: String? = null
        set(value) {
            field = value
            // A null or blank value such as "  " shows the default drawable without calling Glide.
            if (value == null || value.isBlank()) {
                findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.img_avatar_no_border)
            } else {
                // Glide.with(this) ties the request to this view. CenterCrop runs before the white
                // rounded-corner transform, so the corners are cut on the cropped image. The same
                // drawable serves as placeholder during the load and as the image when loading
                // fails.
                com.bumptech.glide.Glide.with(this)
                        .load(field)
                        .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                RoundedCornersTransformation(Color.WHITE))
                        .placeholder(R.drawable.img_avatar_no_border)
                        .error(R.drawable.img_avatar_no_border)
                        .into(findViewById<ImageView>(R.id.imageView))
            }
        }
}
