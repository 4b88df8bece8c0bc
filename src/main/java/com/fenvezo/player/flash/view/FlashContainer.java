/*
 * Places FlashViews by their own coordinates. After FrameLayout's usual pass, each FlashView is
 * moved to its rounded start point at its measured size. The play time given to the container
 * reaches each FlashView child; other children are skipped.
 */
package com.fenvezo.player.flash.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds FlashViews: each is laid out at its own size and top-left corner, and setCurrentPlayTime
 * passes the play time on to all of them.
 */
public class FlashContainer extends FrameLayout {

    private long currentPlayTime;

    public FlashContainer(Context context) {
        super(context);
    }

    public long getCurrentPlayTime() {
        return currentPlayTime;
    }

    public void setCurrentPlayTime(long time) {
        currentPlayTime = time;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FlashView) {
                ((FlashView) child).setCurrentPlayTime(time);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super positions every child first. FlashViews are then laid out again, so gravity and
        // margins have no effect on them.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FlashView) {
                FlashView flashView = (FlashView) child;
                // For example, a start x of 12.6 rounds to 13, so a view 300 wide spans 13 to 313.
                int l = Math.round(flashView.getStartX());
                int t = Math.round(flashView.getStartY());
                flashView.layout(l, t, l + flashView.getMeasuredWidth(), t + flashView.getMeasuredHeight());
            }
        }
    }
}
