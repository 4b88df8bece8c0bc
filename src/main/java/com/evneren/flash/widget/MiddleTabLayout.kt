/*
 * A horizontal tab strip that keeps the selected tab centred over a small dot by sliding one
 * LinearLayout row with translationX instead of scrolling. Children added to this layout are sent
 * into that row, and onLayout works out, for each tab, the translation that centres it, plus the
 * dot's bounds. A tap selects the tab under the finger, while a drag moves the row by hand and is
 * damped past either end. On release, the fling speed and findTabIndex pick a tab, and the row
 * animates to it. onInterceptTouchEvent and onTouchEvent share the drag fields, and the selected
 * index is kept across saved state.
 */
package com.evneren.flash.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sign

@SuppressLint("ClickableViewAccessibility")
class MiddleTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The row that holds every tab. It is moved only through translationX, so each tab's hit rect
     * stays in the row's own coordinates.
     */
    val tabContainer = LinearLayout(context)
    /**
     * Drawn over the children in dispatchDraw. Its bounds are set only in onLayout, from its
     * intrinsic size, so a drawable assigned later takes its place at the next layout.
     */
    var indicatorDrawable: Drawable

    private fun getDefaultIndicatorDrawable(): Drawable {
        val shapeDrawable = ShapeDrawable(OvalShape())
        shapeDrawable.paint.color = Color.WHITE
        // The value becomes both the intrinsic width and the height, so the oval is 6dp across,
        // for example 18px at density 3.
        val radius = (resources.displayMetrics.density * 6f).roundToInt()
        shapeDrawable.intrinsicHeight = radius
        shapeDrawable.intrinsicWidth = radius
        return shapeDrawable
    }

    val itemCount: Int
        get() {
            // Counts the tabs in the row, not the direct children of this layout, which are only
            // the row.
            return tabContainer.childCount
        }

    // Stores the selection and notifies the listener, without clamping or animating
    private var _selectedItem: Int = 0
        set(value) {
            val old = field
            field = value
            // The listener gets (new, old) and fires only on a real change, so assigning the
            // current index again is silent.
            if (old != value) {
                onItemSelectedListener?.invoke(value, old)
            }
        }

    var selectedItem: Int
        get() = _selectedItem
        set(value) {
            // Clamps into the tab range, so with 3 tabs -2 becomes 0 and 7 becomes 2.
            val new = if (value < 0) 0
            else if (value > itemCount - 1) itemCount - 1
            else value

            if (new != _selectedItem) {
                _selectedItem = new
                animateToItem(_selectedItem)
            }
        }
    var onItemSelectedListener: ((Int, Int) -> Unit)? = null
    /**
     * Maps a tab index to the row translationX that puts that tab's centre on this view's centre.
     * It is filled only in onLayout, and a key that is missing reads as 0.
     */
    private val childOffsets = SparseIntArray()

    init {
        tabContainer.orientation = LinearLayout.HORIZONTAL
        // Calls super directly so the row itself is not routed through the addView override below.
        super.addView(tabContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

        indicatorDrawable = getDefaultIndicatorDrawable()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val width = right - left
        var offset = 0
        for (i in 0 until tabContainer.childCount) {
            val child = tabContainer.getChildAt(i)
            val childWidth = child.measuredWidth
            val lp = child.layoutParams as MarginLayoutParams
            offset += lp.leftMargin
            // Centres tab i: with width 400 and tabs 100 and 120 wide, no margins, tab 0 gets
            // 200-0-50=150 and tab 1 gets 200-100-60=40.
            childOffsets.put(i, width / 2 - offset - childWidth / 2)
            offset += childWidth + lp.rightMargin
        }
        // Places the row on the current selection without animating, so a relayout or a restored
        // index shows centred at once.
        tabContainer.translationX = childOffsets[selectedItem].toFloat()
        val indicatorLeft = width / 2 - indicatorDrawable.intrinsicWidth / 2
        // Puts the dot flush with the bottom edge and centred horizontally; it does not move with
        // the row.
        val indicatorTop = bottom - top - indicatorDrawable.intrinsicHeight
        indicatorDrawable.setBounds(
            indicatorLeft, indicatorTop,
            indicatorLeft + indicatorDrawable.intrinsicWidth,
            indicatorTop + indicatorDrawable.intrinsicHeight
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        val specWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val specHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        val specHeightMode = MeasureSpec.getMode(heightMeasureSpec)

        // The row is measured against a fixed AT_MOST width bound that does not depend on this
        // view's width, so it can be wider than the view and gets clipped.
        tabContainer.measure(
            MeasureSpec.makeMeasureSpec(0x10000, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(specHeightSize, specHeightMode)
        )
        // Under AT_MOST the view shrinks to the row if the row is narrower; under EXACTLY or
        // UNSPECIFIED it takes the spec size.
        val width = if (specWidthMode == MeasureSpec.AT_MOST) Math.min(
            tabContainer.measuredWidth, specWidthSize
        ) else specWidthSize
        val height = if (specHeightMode == MeasureSpec.AT_MOST) Math.min(
            specHeightSize, tabContainer.measuredHeight
        ) else specHeightSize
        setMeasuredDimension(width, height)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Every other view, including ones inflated from XML, becomes a tab inside the row.
        if (child === tabContainer) {
            super.addView(child, index, params)
        } else {
            tabContainer.addView(child, index, params)
        }
    }

    private fun animateToItem(item: Int) {
        val destOffset = childOffsets[item].toFloat()
        animateTo(destOffset)
    }

    private fun animateTo(destOffset: Float) {
        // Runs for 300 ms with deceleration. A drag that passes the slop in onInterceptTouchEvent
        // cancels it, so the row follows the finger from where it stopped.
        tabContainer.animate()
            .setInterpolator(DecelerateInterpolator())
            .translationX(destOffset)
            .setDuration(300)
            .start()
    }

    /**
     * offset is a translationX value. If the row is pushed right past the centre the result is 0,
     * and if pushed left past it, the last index. Otherwise it is the first tab whose right edge,
     * plus margin, lies past the centre, or the last index if none does. With no tabs the result
     * can be 0 or -1.
     */
    private fun findTabIndex(offset: Int): Int {
        val halfWidth = width / 2
        if (offset > halfWidth) {
            return 0
        } else if (offset < halfWidth - tabContainer.width) {
            return tabContainer.childCount - 1
        }
        for (i in 0 until tabContainer.childCount) {
            val view = tabContainer.getChildAt(i)
            val lp = view.layoutParams as MarginLayoutParams
            // With width 400 (half 200), tabs 100 and 120 wide and offset 40, tab 0 ends at 140
            // and tab 1 ends at 260, so the result is 1.
            if (halfWidth < view.right + lp.rightMargin + offset) {
                return i
            }
        }
        return tabContainer.childCount - 1
    }


    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // When disabled, neither the tabs nor this view receive touches.
        return isEnabled && super.dispatchTouchEvent(event)
    }

    /**
     * downX, lastX and dragging are shared with onTouchEvent, since a gesture may start in either
     * method depending on whether a child took ACTION_DOWN.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false
    private var dragActive = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return super.onInterceptTouchEvent(ev)
        if (!isEnabled) {
            return super.onInterceptTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Uses screen coordinates, so the distance does not depend on where the row has
                // been moved.
                downX = ev.rawX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                return if (dragging) {
                    true
                } else {
                    // Once the finger passes the slop, the gesture is taken from the child, and
                    // the rest of it arrives in onTouchEvent.
                    if (!dragging && Math.abs(ev.rawX - downX) > touchSlop) {
                        dragging = true
                        lastX = ev.rawX
                        tabContainer.animate().cancel()
                    }
                    dragging
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (!dragging && ev.action == MotionEvent.ACTION_UP) {
                    // Subtracts the row's translation to turn the touch point into row
                    // coordinates, where getHitRect is measured.
                    selectTabAt(ev.x - tabContainer.translationX, ev.y)
                }
            }
        }
        return dragging
    }

    /**
     * Sets the backing field directly, so the listener fires on a change, and it re-animates even
     * when the same tab is tapped. A tap between tabs selects nothing.
     */
    private fun selectTabAt(x: Float, y: Float) {
        val rect = Rect()
        for (i in 0 until tabContainer.childCount) {
            val view = tabContainer.getChildAt(i)
            view.getHitRect(rect)
            if (rect.contains(x.toInt(), y.toInt())) {
                _selectedItem = i
                animateToItem(i)
                break
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // The tracker is created on the first move, so ACTION_DOWN is never added to it.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain()
                }
                velocityTracker?.addMovement(event)

                if (dragging) {
                    var moveX = event.rawX - lastX
                    dragActive = true
                    val translationX = tabContainer.translationX
                    val halfWidth = width / 2
                    val minimum = halfWidth - tabContainer.width
                    // Damp the drag when the tabs are pulled past either end
                    when {
                        translationX > halfWidth -> {
                            // With halfWidth 200 and the row at 250, the progress is min(50*2/200,
                            // 1) = 0.5, so the move is halved; from 300 on, the row stops
                            // following the finger.
                            val overScrollProgress = min((translationX - halfWidth) * 2 / halfWidth, 1f)
                            moveX *= (1f - overScrollProgress)
                        }
                        translationX < minimum -> {
                            val overScrollProgress = min(
                                (minimum - translationX) * 2 / halfWidth,
                                1f
                            )
                            moveX *= (1f - overScrollProgress)
                        }
                    }
                    tabContainer.translationX += moveX
                    lastX = event.rawX
                } else {
                    if (Math.abs(event.rawX - downX) > touchSlop) {
                        lastX = event.rawX
                        dragging = true
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!dragging && event.action == MotionEvent.ACTION_UP) {
                    selectTabAt(event.x - tabContainer.translationX, event.y)
                }
                if (dragging) {
                    // The velocity is in pixels per second, capped at ten view widths.
                    velocityTracker?.computeCurrentVelocity(1000, width * 10f)
                    val vx = velocityTracker?.xVelocity ?: 0f
                    Log.i("MiddleTabLayout", "onDragEnd: vx=$vx")
                    // A release faster than one view width per second counts as a fling; anything
                    // slower just snaps to the tab under the centre.
                    if (abs(vx) > width) {
                        var index = findTabIndex(tabContainer.translationX.toInt())
                        if (index == selectedItem) {
                            Log.i("MiddleTabLayout", "onDragEnd: index=$index")
                            // If the fling lands back on the current tab, a very fast one steps by
                            // one tab against its direction. With width 400, vx=2000 > 1600 moves
                            // from tab 1 to tab 0.
                            if (abs(vx) > width * 4) {
                                index -= sign(vx).toInt()
                            }
                        }
                        if (index > itemCount - 1) {
                            index = itemCount - 1
                        }
                        if (index < 0) {
                            index = 0
                        }
                        _selectedItem = index
                        Log.i("MiddleTabLayout", "onDragEnd: _selectedItem=$_selectedItem")
                        animateToItem(index)
                    } else {
                        // coerceAtLeast keeps the -1 that findTabIndex can return with no tabs
                        // from becoming the selection.
                        val index = findTabIndex(tabContainer.translationX.toInt()).coerceAtLeast(0)
                        _selectedItem = index
                        animateToItem(index)
                    }
                }
                // Released on every up or cancel, so the next drag starts with a new tracker.
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        // Consumes every event so it keeps receiving the rest of the gesture.
        return true
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // Drawn after the children so the dot stays on top of the tabs.
        super.dispatchDraw(canvas)
        val drawable = indicatorDrawable
        canvas ?: return
        drawable.draw(canvas)
    }

    private var velocityTracker: VelocityTracker? = null

    override fun onSaveInstanceState(): Parcelable? {
        return SelectedItemState(super.onSaveInstanceState()).apply {
            selectedItem = this@MiddleTabLayout.selectedItem
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        if (state is SelectedItemState) {
            // Written through the backing field, so the listener may fire but nothing animates;
            // the next onLayout places the row on this index.
            _selectedItem = state.selectedItem
            Log.i("MiddleTabLayout", "onRestoreInstanceState:selectedItem = ${state.selectedItem}")
        }
    }

    /**
     * The parcel holds the superclass state first and then the index, and the Parcel constructor
     * reads them back in that order.
     */
    class SelectedItemState : BaseSavedState {
        var selectedItem = 0

        constructor(source: Parcel) : super(source) {
            selectedItem = source.readInt()
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(selectedItem)
        }

        override fun describeContents(): Int {
            return 0
        }

        class StateCreator : Parcelable.Creator<SelectedItemState> {
            override fun createFromParcel(source: Parcel): SelectedItemState {
                return SelectedItemState(source)
            }

            override fun newArray(size: Int): Array<SelectedItemState?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = StateCreator()
        }

    }
}
