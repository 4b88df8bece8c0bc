/*
 * Hosts the reading fragment for the FeedData passed in the intent and routes every touch through
 * three paths in order: to the danmaku layer when it is the child under the finger, through normal
 * dispatch, and through a gesture detector whose vertical scrolls collapse the creation tip.
 * readFragment is set in onCreate and read by both touch paths, and touchSlop must be set there
 * before any scroll is measured.
 */
package com.evneren.flash.ui.read.old

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.widget.DanMuLayoutV2
import com.evneren.flash.widget.SideFloatView
import kotlin.math.abs

class OldReadActivity : BaseActivity() {

    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_old)
        // Without the FeedData extra there is nothing to show, so the activity closes before any
        // fragment exists and readFragment stays null.
        val readData = intent.getParcelableExtra<FeedData>("data")
        if (readData == null) {
            finish()
            return
        }

        // On a fresh start the fragment gets the same FeedData under "data" and is added with the
        // tag "fragRead"; after recreation the system has already restored it, so it is found by
        // that tag instead of being added twice.
        readFragment = if (savedInstanceState == null) {
            val readFragment = OldReadFragment()
            readFragment.arguments = Bundle().apply {
                putParcelable("data", readData)
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.rootLayout, readFragment, "fragRead")
                .commit()
            readFragment
        } else {
            supportFragmentManager.findFragmentByTag("fragRead") as? OldReadFragment
        }

        val configuration = ViewConfiguration.get(this)
        // Distance a finger may move before onScroll treats it as a vertical scroll; it stays 0
        // until this line runs.
        touchSlop = configuration.scaledTouchSlop.toFloat()
    }

    // read fragment
    private var readFragment: OldReadFragment? = null

    private var touchSlop = 0f

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The value of this block is only logged; the return on the next line is non-local and
        // leaves dispatchTouchEvent itself with false, skipping super dispatch and the gesture
        // detector.
        val b: Boolean? = readFragment?.let {
            if (ev == null) return false
            val recommendLayout = it.recommendLayout
            if (recommendLayout != null && recommendLayout.visibility == View.VISIBLE) {
                // while the bottom sheet is shown nothing is forwarded to the danmaku layer
                return@let false
            }

            val view = it.getView()
            if (view != null) {
                // also hand the touch to the danmaku layer when it is the child under the finger
                val target =
                    ViewUtil.findChildAt(view as ViewGroup, ev.x.toInt(), ev.y.toInt(), 0, 24)
                if (target == view.findViewById<DanMuLayoutV2>(R.id.danmakuView)) {
                    view.findViewById<DanMuLayoutV2>(R.id.danmakuView)?.run {
                        val offsetX = this.left
                        val offsetY = this.top
                        // The event is shifted into the danmaku view's own coordinates, e.g. a
                        // touch at (300, 500) on a view at left 0, top 200 becomes (300, 300),
                        // then shifted back because super.dispatchTouchEvent reuses the same event
                        // object.
                        ev.offsetLocation(-offsetX.toFloat(), -offsetY.toFloat())
                        dispatchTouchEvent(ev)
                        ev.offsetLocation(offsetX.toFloat(), offsetY.toFloat())
                    }
                }
            }
            false
        }

        val b0 = super.dispatchTouchEvent(ev)
        val b2: Boolean = gestureDetector.onTouchEvent(ev)
        Logger.d("ReadActivity", "dispatchTouchEvent: b=$b0, b1=$b2, b2=$b")
        return b0 || b2
    }

    private val gestureDetector = GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (e1 == null) return false
            if (e2 == null) return false

            // a vertical scroll some time after the last switch collapses the creation tip
            if (abs(e2.rawY - e1.rawY) > touchSlop) {
                val fragment = readFragment
                if (fragment != null) {
                    val viewModel = fragment.viewModel
                    val lastSwitchTime = viewModel.lastSwitchTime
                    // A lastSwitchTime of 0 means no switch yet, so nothing collapses; otherwise
                    // more than 1000 ms must have passed since it.
                    if (lastSwitchTime > 0 && System.currentTimeMillis() - lastSwitchTime > 1000) {
                        val fragmentView = fragment.getView()
                        if (fragmentView != null) {
                            val tipView = fragmentView
                                .findViewById<SideFloatView>(R.id.creationFloatTipView)
                            if (tipView != null) {
                                tipView.collapse()
                            }
                        }
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
    })

    override fun trackPage() {
        super.trackPage()
    }
}
