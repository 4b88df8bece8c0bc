/*
 * Shows a chat scene from a fixed 750x1334 design, with a 750x1334 container scaled to cover the
 * view. Assigning data loads the background image and title, and starts async loads of both bubble
 * bitmaps. When a bitmap arrives, it becomes a nine-patch drawable. Storing that drawable
 * re-styles every UserChatView already in chatContent. ScrollToBottom scrolls the chat list to its
 * end once heights are known.
 */
package com.fenvezo.player.render.view.scene

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.almenex.common.utils.NinePatchUtils
import com.evneren.flash.R
import com.fenvezo.player.data.ChatBubble
import com.fenvezo.player.data.scene.ChatScene
import com.fenvezo.player.effect.UserChatView
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.StringParser
import com.fenvezo.player.util.TargetCallback
import kotlin.math.max

class ChatSceneView(context: Context) :
    RelativeLayout(context) {

    val scaleContainer =
        FrameLayout(context)

    init {
        inflate(context, R.layout.movie_scene_chat, this)

        // Added after inflation, so the container sits above the inflated layout's views.
        addView(scaleContainer, 750, 1334)
        (scaleContainer.layoutParams as LayoutParams).addRule(CENTER_IN_PARENT)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Scale the fixed 750x1334 canvas so that it covers the whole view
        val max = (max(w / 750f, h / 1334f))
        // At 1080x1920, w/750 = 1.44 and h/1334 ≈ 1.439, so 1.44 is used and the height overflows
        // by about one pixel.
        scaleContainer.scaleX = max
        scaleContainer.scaleY = max
    }

    var data: ChatScene? = null
        set(value) {
            // Stored before the loads start, so the bubble callbacks read this scene's style.
            field = value
            value?.let { s ->
                val originalUrl = ResourceLoader.toOriginalUrl(s.backgroundImage)
                ResourceLoader.loadInto(originalUrl, findViewById<ImageView>(R.id.chatBg))

                s.style.leftBubble.image.let {
                    ResourceLoader.loadBitmap(context, it, leftBubbleTarget)
                }

                s.style.rightBubble.image.let {
                    ResourceLoader.loadBitmap(context, it, rightBubbleTarget)
                }

                findViewById<TextView>(R.id.title).text = s.title
            }
        }

    private val leftBubbleTarget = object : TargetCallback<Bitmap> {
        override fun onLoaded(resource: Bitmap) {
            // If data has been cleared by the time the bitmap loads, the result is dropped.
            leftBubbleDrawable = createBubbleDrawable(this@ChatSceneView, resource, data?.style?.leftBubble ?: return)
        }

    }
    var leftBubbleDrawable: NinePatchDrawable? = null
        set(value) {
            field = value
            // Assigning null only stores it; bubbles already shown keep their current background.
            if (value != null) {
                refreshBubbles()
            }
        }

    var rightBubbleDrawable: NinePatchDrawable? = null
        set(value) {
            field = value
            if (value != null) {
                refreshBubbles()
            }
        }

    private val rightBubbleTarget = object : TargetCallback<Bitmap> {
        override fun onLoaded(resource: Bitmap) {
            rightBubbleDrawable = createBubbleDrawable(this@ChatSceneView, resource, data?.style?.rightBubble ?: return)
        }

    }

    /**
     * Every UserChatView gets both its bubble and its text colour reapplied, whichever side's
     * drawable just changed.
     */
    private fun refreshBubbles() {
        findViewById<LinearLayout>(R.id.chatContent).let {
            for (cindex in 0 until it.childCount) {
                val child = findViewById<LinearLayout>(R.id.chatContent).getChildAt(cindex)
                if (child is UserChatView) {
                    child.setupBubble()
                    child.setupTextColor()
                }
            }
        }
    }

    fun UserChatView.setupBubble() {
        // Until that side's drawable has loaded, this assigns null and the text has no bubble
        // background.
        if (leftSide) {
            textView.background = leftBubbleDrawable
        } else {
            textView.background = rightBubbleDrawable
        }
    }

    fun UserChatView.setupTextColor() {
        // With no scene set, the text colour is left as it is.
        val style = this@ChatSceneView.data?.style ?: return
        if (leftSide) {
            // Color.BLACK is given as the default to StringParser.parseColor.
            val textColor = StringParser.parseColor(style.leftBubble.textColor, Color.BLACK)
            textView.setTextColor(textColor)
        } else {
            val textColor = StringParser.parseColor(style.rightBubble.textColor, Color.BLACK)
            textView.setTextColor(textColor)
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * findViewById with the result kept per id, for the views of movie_scene_chat.
     */
    fun <T : View?> findCachedView(viewId: Int): T {
        // The cache map is created on first use.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        // A null lookup is stored but still counts as a miss, so ids that are not found are
        // searched again on every call.
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        // T is chosen by the caller and is not checked here, so a wrong type fails where the
        // caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    /**
     * Reads the heights only when run, so it needs chatContent and scrollView to have been laid
     * out.
     */
    class ScrollToBottom(val chatView: ChatSceneView): Runnable {
        override fun run() {
            val itemHeight = chatView.findViewById<LinearLayout>(R.id.chatContent).height
            val visibleHeight = chatView.findViewById<ScrollView>(R.id.scrollView).height
            // For example, content 2000 tall, scroll view 1200 tall and padding 20+20 gives
            // 2000-1200+40 = 840; shorter content gives a negative value, which is clamped to 0.
            val inset = itemHeight - visibleHeight + chatView.findViewById<ScrollView>(R.id.scrollView).paddingBottom + chatView.findViewById<ScrollView>(R.id.scrollView).paddingTop
            chatView.findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, max(0, inset))
        }
    }

    companion object {
        fun createBubbleDrawable(
            chatView: ChatSceneView,
            bitmap: Bitmap,
            bubble: ChatBubble
        ): NinePatchDrawable {
            val leftEdgePadding = bubble.leftEdgePadding
            val topEdgePadding = bubble.topEdgePadding
            val rightEdgePadding = bubble.rightEdgePadding
            val bottomEdgePadding = bubble.bottomEdgePadding

            // The same four paddings also go to NinePatchUtils as this rect.
            val rect = Rect(
                leftEdgePadding, topEdgePadding,
                rightEdgePadding, bottomEdgePadding
            )

            // The stretchable area runs from the paddings to width/height minus the opposite
            // paddings. For a 100x60 bitmap with paddings 20,10,20,10, that is x 20..80 and y
            // 10..50.
            return NinePatchUtils.createNinePatch(
                bitmap,
                leftEdgePadding,
                topEdgePadding,
                bitmap.width - rightEdgePadding,
                bitmap.height - bottomEdgePadding,
                chatView.resources,
                rect,
                ""
            )
        }
    }
}
