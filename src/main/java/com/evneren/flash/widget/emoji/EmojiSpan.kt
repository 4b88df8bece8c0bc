/*
 * Draws an emoji inline at a fixed width and height, either from a drawable resource or from a
 * bitmap that Glide loads for an EmojiTextModel. For a remote image the constructor creates an
 * empty FitBitmapDrawable and starts the load. onLoaded then fills that drawable and asks the
 * weakly held RefreshCallback to redraw, passing the span's tag.
 */
package com.evneren.flash.widget.emoji

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import com.bumptech.glide.Glide
import com.fenvezo.player.util.TargetCallback
import com.fenvezo.player.util.WeakCallbackTarget
import java.lang.ref.WeakReference

/**
 * 自定义Span, 实现表情图标
 */
class EmojiSpan : DynamicDrawableSpan, TargetCallback<Bitmap> {
    override fun onLoadFailed() = super.onLoadFailed()

    /**
     * The new bitmap is refit into the drawable's current bounds before the host is asked to
     * refresh.
     */
    override fun onLoaded(t: Bitmap) {
        fitDrawable?.run {
            bitmap = t
            updateBounds()
        }
        refreshCallback.get()?.refresh(tag)
    }

    private val context: Context
    private val width: Int
    private val height: Int
    private val resId: Int
    private val drawable: Drawable? = null
    private var fitDrawable: FitBitmapDrawable? = null
    private val text: EmojiTextModel?
    var tag: Any? = null
    private var refreshCallback: WeakReference<RefreshCallback?> = WeakReference(null)

    fun setRefreshCallback(callback: RefreshCallback?) {
        refreshCallback = WeakReference(callback)
    }

    @JvmOverloads
    constructor(context: Context, width: Int, height: Int, resId: Int = 0, text: EmojiTextModel? = null) {
        this.context = context
        this.width = width
        this.height = height
        this.resId = resId
        this.text = text
        if (resId == 0 && drawable == null && text != null) {
            fitDrawable = FitBitmapDrawable()
            Glide.with(context).asBitmap().load(text).into(WeakCallbackTarget(this))
        }
    }

    /**
     * Every path sets the bounds to width by height, so the span keeps the same size before and
     * after its bitmap arrives. A transparent ColorDrawable is used when there is neither a bitmap
     * holder nor a resource.
     */
    override fun getDrawable(): Drawable {
        var dr: Drawable? = this.drawable

        if (dr == null) dr = fitDrawable

        if (dr == null && resId > 0) {
            dr = context.resources.getDrawable(resId)
        }


        if (dr == null) {
            dr = ColorDrawable(0)
        }
        dr.setBounds(0, 0, width, height)
        return dr
    }
}
