/*
 * Draws a dialogue box in the lower part of its measured area: a background image, an optional
 * character drawable, a title drawable and a CaptionView child for the message. onMeasure sets the
 * size, the offset and the pivot. layoutContent scales the title and message positions from a
 * 738-wide design through pixScale, and dispatchDraw paints the background, then the character,
 * the title and last the caption. Time updates drive the caption from the end of the enter phase,
 * and scaleY carries the open and close animation.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.flash.view.CaptionView
import com.fenvezo.player.drawable.ChildImageDrawable
import com.fenvezo.player.drawable.CompositeDrawable
import com.fenvezo.player.drawable.ImageDrawable
import com.fenvezo.player.drawable.TextDrawable
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.util.ResourceLoader
import kotlin.math.max
import kotlin.math.min

class DialogueActionView(context: Context) : ActionView(context) {

    /**
     * Its bounds are set in onMeasure to the lower half of the view.
     */
    private val bgDrawable: ImageDrawable = ImageDrawable()

    var bgImageSrc: String? = null
        set(value) {
            field = value
            if (value != null) {
                // Loading is handed to ResourceLoader with the drawable as its target; a null
                // source clears the bitmap instead.
                ResourceLoader.loadBitmap(context, value, bgDrawable)
            } else {
                bgDrawable.bitmap = null
            }
        }

    private val titleDrawable: TextDrawable = TextDrawable()

    fun getCharacterDrawable(): CompositeDrawable? {
        return characterDrawable
    }

    /**
     * Lays out the text after the new drawable is assigned, so the text width here depends
     * on the new characterDrawable.
     */
    fun setCharacterDrawable(characterDrawable: CompositeDrawable?) {
        if (null != characterDrawable) {
            // The new drawable gets this view as its child callback and the old one is detached,
            // so invalidations from a replaced drawable no longer reach this view.
            characterDrawable.setChildCallback(this)
        }
        if (this.characterDrawable != null) {
            this.characterDrawable!!.callback = null
        }
        this.characterDrawable = characterDrawable
        // Relaid out because the caption's right edge depends on whether a character is present.
        layoutContent(pixScale)
        invalidate()
    }

    private var characterDrawable: CompositeDrawable? = null

    private val contentView: CaptionView = CaptionView(context)

    fun getContentText(): CharSequence? {
        return contentView.text
    }

    fun setContentText(message: CharSequence?) {
        contentView.text = message
    }

    fun getTitleText(): CharSequence? {
        return titleDrawable.text
    }

    fun setTitleText(title: CharSequence?) {
        titleDrawable.text = title ?: ""
    }

    /**
     * 像素缩放比例
     */
    val pixScale: Float
        get() = measuredWidth.toFloat() / 738f

    var voiceUrl: String? = null

    /**
     * Read only by isPastEnterDuration, where it can stretch the enter phase past the caption's
     * own duration.
     */
    var voiceDuration = 0L


    var contentColor: Int
        get() = contentView.textColor
        set(value) {
            contentView.textColor = value
        }

    var contentTextSize: Float
        get() = contentView.textSize
        set(value) {
            contentView.textSize = value
        }

    var contentFontUrl: String?
        get() = contentView.fontUrl
        set(value) {
            contentView.fontUrl = value
        }

    var titleColor: Int
        get() = titleDrawable.textPaint.color
        set(value) {
            titleDrawable.setTextColor(value)
        }

    var titleTextSize: Float
        get() = titleDrawable.textPaint.textSize
        set(value) {
            titleDrawable.setTextSize(value)
        }

    var titleFontUrl: String? = null
        set(value) {
            // The same URL returns early so the font is not loaded again; the field is stored only
            // after the load starts or the typeface is cleared.
            if (field == value) {
                return
            }
            if (value != null) {
                ResourceLoader.loadAsFile(
                    context, value,
                    titleDrawable
                )
            } else {
                titleDrawable.setTypeface(null)
            }
            field = value
        }

    init {
        // 300 ms each way for the scaleY open and close.
        enterDuration = 300L
        leaveDuration = 300L

        titleDrawable.callback = this

        addView(contentView)
        titleDrawable.setTextColor(0xff6178f1.toInt())
        contentView.textColor = 0xffffffff.toInt()

        // Fills the parent; onMeasure then narrows the view and offsets it.
        layoutParams = FrameLayout.LayoutParams(-1, -1)
    }

    private var topOffset = 0
    private fun layoutContent(pixScale: Float) {
        // Both texts use 28 design pixels scaled by pixScale; with pixScale 1.333 that is about
        // 37.3 px.
        val textSize = pixScale * 2 * 14
        titleTextSize = textSize
        contentTextSize = textSize

        val titleLeft = (90 * pixScale).toInt()
        val titleTop = (30 * pixScale).toInt() + topOffset
        titleDrawable.setBounds(
            titleLeft,
            titleTop,
            titleLeft + width,
            titleTop + height
        )

        // Positions are design pixels times pixScale. contentRight is added to contentLeft, so the
        // caption is 578 or 465 scaled pixels wide.
        val contentLeft = (80 * pixScale).toInt()
        val contentTop = (88 * pixScale).toInt()
        val contentHeight = (100 * pixScale).toInt()
        val contentRight = if (characterDrawable == null) {
            (578 * pixScale).toInt() //半身像没有时文字区域更大
        } else {
            (465 * pixScale).toInt()
        }

        // The caption is shifted down by topOffset, as the title is, which places both in the
        // lower half.
        contentView.layout(
            contentLeft, contentTop + topOffset,
            contentLeft + contentRight, contentTop + contentHeight + topOffset
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutContent(pixScale)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Example: a 1000 px width spec gives 984 px, topOffset 386 and height 772. The view is
        // then 984 × 772, shifted right by 8 px, with its bottom 303.072 px above the bottom of
        // the height spec.
        val customHeight = (MeasureSpec.getSize(widthMeasureSpec) * 0.984f).toInt()
        topOffset = (customHeight / 2.5448277f).toInt()
        val realHeight = topOffset * 2

        setMeasuredDimension(customHeight, realHeight);
        setTranslationX((MeasureSpec.getSize(widthMeasureSpec) - customHeight) / 2f)
        setTranslationY(MeasureSpec.getSize(heightMeasureSpec) - realHeight - 303.072f)
        // The background covers only the lower half, from row topOffset to realHeight.
        bgDrawable.setBounds(0, topOffset, customHeight, realHeight)

        // The pivot sits in the middle of the lower half (579 in the example), so scaleY opens and
        // closes the box around its centre.
        pivotY = (topOffset + topOffset / 2).toFloat()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun verifyDrawable(who: Drawable?): Boolean {
        // Accepts any CompositeDrawable or ChildImageDrawable, not only this view's own, so
        // invalidations from the character's children are honoured.
        return super.verifyDrawable(who) || titleDrawable == who
                || (who is CompositeDrawable)
                || (who is ChildImageDrawable)
                || who == bgDrawable
    }

    override fun dispatchDraw(canvas: Canvas?) {
        if (null == canvas) {
            return
        }

        bgDrawable.draw(canvas)

        if (null != characterDrawable) {
            val character = characterDrawable!!
            if (character.children.isNotEmpty()) {
                var characterBounds = character.bounds

                // The character is placed at design point (358, 50) in the lower half, enlarged
                // 1.6× about its intrinsic centre, then moved by the top-left of its own bounds.
                canvas.save()
                canvas.translate(
                    pixScale * 358f,
                    pixScale * 50f + topOffset
                )
                canvas.scale(
                    1.6f, 1.6f,
                    character.intrinsicWidth / 2f,
                    character.intrinsicHeight / 2f
                )
                canvas.translate(characterBounds.left.toFloat(), characterBounds.top.toFloat())
                character.draw(canvas)
                canvas.restore()
            }
        }

        titleDrawable.draw(canvas)
        // Children, which means the caption, are drawn last so the text sits above the background,
        // the character and the title.
        super.dispatchDraw(canvas)
    }

    override fun isPastEnterDuration(time: Long): Boolean {
        // Resets scaleY to 1 as a side effect of the check. Example: enterDuration 300, a 2000 ms
        // caption and 2500 ms of voice give true only after 2900 ms.
        scaleY = 1f
        return time > enterDuration + max(contentView.duration, voiceDuration) + 100L
    }

    override fun onTimeChanged(time: Long) {
        super.onTimeChanged(time)

        // Caption time counts from the end of the enter phase, so time 500 becomes 200.
        contentView.setCurrentTime(time - enterDuration)
        if (null != characterDrawable) {
            // Called on every tick so the character's children can reload.
            characterDrawable?.reloadChildren(context)
        }
    }

    override fun applyAlphaProgress(progress: Float) {
        super.applyAlphaProgress(progress)
        // Clamped to 0..1; with the pivot set in onMeasure this unfolds the box vertically as
        // progress goes from 0 to 1.
        scaleY = max(0f, min(progress, 1f))
    }

    override fun applyFadeOut(progress: Float) {
        super.applyFadeOut(progress)
        // Clamped to 0..1 so scaleY runs from 1 down to 0.
        var p = progress
        when {
            p < 0 -> {
                p = 0f
            }
            p >= 1f -> {
                p = 1f
            }
        }

        scaleY = 1 - p
    }

    override val actionType: ActionType get() {
        return ActionType.Dialogue
    }

    companion object {

    }

}
