/*
 * Shows an integer as a row of digit bitmaps, drawn by an ImageNumDrawable that receives the
 * prefix joined with the digits. The bitmaps sit in a companion map decoded on the first
 * construction and shared by every instance. showNumber either sets number directly or drives it
 * through an ObjectAnimator on the "number" property, which finds the setter by reflection, so the
 * class is kept by @Keep. Each change of number pushes new text to the drawable and requests
 * layout.
 */
package com.evneren.flash.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import com.evneren.flash.R

@Keep
class ImageNumView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Filled once when empty and never cleared, so the decoded bitmaps stay in memory for the
         * process lifetime. Keys are the digits and 'x'.
         */
        private val NUM_IMAGE_MAP = linkedMapOf<Char, Bitmap>()
    }

    private val drawable: ImageNumDrawable

    var number = 0
        set(value) {
            // Setting the current value again skips the text update and relayout.
            if (field == value) {
                return
            }
            field = value
            // The minus sign has no digit image, so it is dropped
            drawable.setText((prefix + value).replace("-", ""))
            requestLayout()
        }

    fun showNumber(number: Int, animDuration: Long = 0L, listener: ((Animator) -> Unit)? = null) {
        // Assigning null runs the showNumberAnimator setter, which cancels any animation still
        // running before a new one starts.
        showNumberAnimator = null
        if (animDuration == 0L) {
            this.number = number
        } else {
            // ofInt with one value animates from the current number to the target, calling the
            // number setter on each frame.
            showNumberAnimator = ObjectAnimator.ofInt(this, "number", number).apply {
                setDuration(animDuration)
                if (listener != null) {
                    addListener(ShowNumberEndListener(listener))
                }
                start()
            }
        }
    }

    private var showNumberAnimator: ObjectAnimator? = null
        set(value) {
            // On a real change the setter cancels the previous animator and removes its listeners,
            // so an old animation cannot keep writing number.
            if (field == value) {
                return
            }
            field?.apply {
                cancel()
                removeAllListeners()
                removeAllUpdateListeners()
            }
            field = value
        }

    private class ShowNumberEndListener(private val listener: (Animator) -> Unit) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        /**
         * The caller's callback is forwarded only from onAnimationEnd. Start, repeat and cancel
         * are ignored.
         */
        override fun onAnimationEnd(animation: Animator) {
            listener(animation)
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    var prefix: String = "x"
        set(value) {
            // Unlike number, this has no equality check, so every assignment rebuilds the drawable
            // text.
            field = value
            drawable.setText((value + number).replace("-", ""))
        }

    init {
        //prepare
        if (NUM_IMAGE_MAP.isEmpty()) {
            with(NUM_IMAGE_MAP) {
                put('1', decodeBitmap(R.drawable.number_1))
                put('2', decodeBitmap(R.drawable.number_2))
                put('3', decodeBitmap(R.drawable.number_3))
                put('4', decodeBitmap(R.drawable.number_4))
                put('5', decodeBitmap(R.drawable.number_5))
                put('6', decodeBitmap(R.drawable.number_6))
                put('7', decodeBitmap(R.drawable.number_7))
                put('8', decodeBitmap(R.drawable.number_8))
                put('9', decodeBitmap(R.drawable.number_9))
                put('0', decodeBitmap(R.drawable.number_0))
                put('x', decodeBitmap(R.drawable.number_x))
            }
        }
        drawable = ImageNumDrawable(NUM_IMAGE_MAP)
        setImageDrawable(drawable)
        context.obtainStyledAttributes(attrs, R.styleable.ImageNumView).run {
            val initNumber = getInt(2, 0)
            // Attribute index 0 gives the duration, 200 by default. Zero or negative values keep
            // the drawable's own duration.
            getInt(0, 200).toLong().let {
                if (it > 0) drawable.duration = it
            }
            drawable.animateEnabled = getBoolean(1, true)
            recycle()
            // Assigned after recycle, once the drawable exists. An initial value of 0 equals the
            // field default, so the setter returns early and no text is pushed.
            number = initNumber
        }
        if (!isInEditMode) {
            // In edit mode no transformer is installed.
            drawable.animator =
                    zoomOut
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Log.i("ImageNumView", "onSizeChanged: w=$w, h=$h")
    }

    private fun decodeBitmap(id: Int): Bitmap = BitmapFactory.decodeResource(resources, id)

    /**
     * Shares its storage with the drawable's animator, so this property and zoomOut replace each
     * other.
     */
    var imageTransformer: ((ImageNumDrawable, Float, Matrix, Paint, Matrix, Paint) -> Unit)?
        get() = drawable.animator
        set(value) {
            drawable.animator = value
        }

    override fun onDetachedFromWindow() {
        // Cancels any running count and resets to 0, so a reattached view starts from 0 again.
        showNumberAnimator = null
        number = 0
        super.onDetachedFromWindow()
    }

    override fun invalidateDrawable(dr: Drawable) {
        super.invalidateDrawable(dr)
        // On API 22 and older, every drawable invalidation also resets the image level to 0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setImageLevel(0)
        }
    }

}
