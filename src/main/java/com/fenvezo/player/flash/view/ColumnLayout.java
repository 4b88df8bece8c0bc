package com.fenvezo.player.flash.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical column whose items are itemSpace pixels apart.
 */
public class ColumnLayout extends LinearLayout {

    private int itemSpace;

    public ColumnLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public int getItemSpace() {
        return itemSpace;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first item gets no space above it, so the gaps stay right after removals.
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).topMargin = i == 0 ? 0 : itemSpace;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
