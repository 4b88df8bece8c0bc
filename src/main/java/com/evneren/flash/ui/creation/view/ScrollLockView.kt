/*
 * ComicView that can block vertical drags in one direction. It compares the current raw Y with
 * lastTouchY, which this method sets only on ACTION_DOWN, so each move is measured from where the
 * touch began. A blocked move returns false without reaching ComicView.
 */
package com.evneren.flash.ui.creation.view

import android.content.Context
import android.view.MotionEvent
import com.fenvezo.player.comic.adapter.ComicView

 class ScrollLockView(context: Context) : ComicView(context) {

        var scrollUpDisabled = false
        var scrollDownDisabled = false

        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            if (ev == null) {
                return false
            }
            val action = ev.action
            if (!isEnabled) {
                return false
            }
            when (action) {
                MotionEvent.ACTION_DOWN -> lastTouchY = ev.rawY
                MotionEvent.ACTION_MOVE -> {
                    val deltaY = ev.rawY - lastTouchY // 滑动方向,小于0为向上滑动,大于0为向下滑动
                    // A negative delta consults scrollDownDisabled, and a positive or zero delta
                    // consults scrollUpDisabled.
                    val scrollDisabled = if (deltaY < 0) scrollDownDisabled else scrollUpDisabled
                    if (scrollDisabled) {
                        return false
                    }
                }
            }
            return super.dispatchTouchEvent(ev)
        }
    }
