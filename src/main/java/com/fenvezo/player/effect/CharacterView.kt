/*
 * Draws one character from a CharacterAction. onDataChanged combines the character's position and
 * size into one rect, scales it, and turns it into a translation plus a fixed layout size.
 * dispatchDraw paints the separately assigned characterDrawable using its horizontalScale, the
 * character's scale factors and its bounds offset. On each tick the drawable reloads its children.
 */
package com.fenvezo.player.effect

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import com.fenvezo.player.comic.adapter.ActionView
import com.fenvezo.player.drawable.ChildImageDrawable
import com.fenvezo.player.drawable.CompositeDrawable
import com.fenvezo.player.data.action.ActionType
import com.fenvezo.player.data.action.BaseAction
import com.fenvezo.player.data.action.CharacterAction
import com.fenvezo.player.util.scale
import kotlin.math.roundToInt

class CharacterView(context: Context) : ActionView(context) {

    override val actionType: ActionType = ActionType.Character

    var characterDrawable: CompositeDrawable? = null
        set(value) {
            // The new drawable registers this view as its children's callback; verifyDrawable
            // accepts those children through the ChildImageDrawable check.
            field = value
            value?.setChildCallback(this)
        }

    var layoutWidth = 0
        set(value) {
            // Equal values do nothing. Otherwise right, or bottom for layoutHeight, moves at once,
            // so the frame matches before the next layout pass.
            if (value == field) return
            field = value
            right = left + value
        }

    var layoutHeight = 0
        set(value) {
            if (value == field) return
            field = value
            bottom = top + value
        }

    init {
        layoutParams = FrameLayout.LayoutParams(-2, -2)
    }

    override fun onDataChanged(action: BaseAction?) {
        super.onDataChanged(action)

        if (action is CharacterAction) {
            val rect = RectF()
            val character = action.character
            val scaleX = character.scaleX
            val scaleY = character.scaleY
            val scale = character.scaleX
            rect.left = character.x
            rect.right = rect.left + character.width
            rect.top = character.y
            rect.bottom = rect.top + character.height
            // Position and size are combined into one rect, scaled by the character's factors,
            // then split back into a translation and a size.
            rect.scale(scaleX, scaleY)
            this@CharacterView.translationX = rect.left
            this@CharacterView.translationY = rect.top

            // Rounded to whole pixels; onMeasure reports exactly these and ignores the parent's
            // specs.
            layoutWidth = rect.width().roundToInt()
            layoutHeight = rect.height().roundToInt()
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Stays 0x0 until a CharacterAction arrives.
        setMeasuredDimension(layoutWidth, layoutHeight)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        if (canvas == null) return
        val action = (data as? CharacterAction) ?: return
        val characterDrawable = characterDrawable ?: return
        val bounds = characterDrawable.bounds
        canvas.save()
        val character = action.character
        val scaleX = character.scaleX
        val scaleY = character.scaleY
        // Each call pre-concatenates, so drawn points get the bounds offset first, then the
        // character scale, then horizontalScale; save and restore keep this from leaking into
        // later drawing.
        canvas.scale(characterDrawable.horizontalScale, 1f, (width / 2f), (width / 2f))
        canvas.scale(scaleX, scaleY)
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        characterDrawable.draw(canvas)
        canvas.restore()
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return super.verifyDrawable(who) || who == characterDrawable || who is ChildImageDrawable
    }


    override fun onTimeChanged(time: Long) {
        super.onTimeChanged(time)
        // Runs on every time update, not only when the data changes.
        this.characterDrawable?.reloadChildren(context)
    }

}
