/*
 * A frame layout that draws its children in ascending z-index order rather than insertion order.
 * Adding or removing a child marks the cached order dirty. The next getChildDrawingOrder call
 * rebuilds a sorted list and a view-to-index map, and after that each call maps a drawing position
 * to a child index. addView rejects any child that is not a ZOrderedView.
 */
package com.fenvezo.player.flash.view;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 根据 ZOrderedView 的 ZIndex 设置绘制顺序
 *
 */

public class ZOrderLayout extends FrameLayout {

    public interface ZOrderedView {
        float getZIndex();
    }

    /**
     * zChildren holds the children sorted by z, and indexMap gives each child's position among the
     * layout's children. Both are valid only while dirty is false.
     */
    private final ArrayList<ZOrderedView> zChildren = new ArrayList<>();
    private HashMap<View, Integer> indexMap;

    private boolean dirty = true;

    public ZOrderLayout(Context context) {
        super(context, null, 0);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * The framework calls this once per drawing position i, from 0 to childCount-1. The sort runs
     * on the first call after a change, and later calls only look up.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (childCount <= 1) {
            // Don't do anything if 1 or fewer z-children.
            return super.getChildDrawingOrder(childCount, i);
        }

        ArrayList<ZOrderedView> zOrderedChildren = zChildren;
        if (dirty || zOrderedChildren.size() <= 0) {
            final int numChildren = getChildCount();

            if (numChildren == 0) {
                zOrderedChildren.clear();
                dirty = false;
                zOrderedChildren = null;
            } else {
                zOrderedChildren.ensureCapacity(numChildren);
                if (indexMap == null) {
                    indexMap = new HashMap<>(numChildren);
                } else {
                    indexMap.clear();
                }

                zOrderedChildren.clear();
                for (int index = 0; index < numChildren; index++) {
                    final View child = getChildAt(index);
                    if (child instanceof ZOrderedView) {
                        indexMap.put(child, index);
                        final ZOrderedView view = (ZOrderedView) child;
                        final float z = view.getZIndex();
                        int insert = index;
                        // Insertion sort that walks left past every child with a strictly larger
                        // z, so children with equal z keep their add order. Example with z values
                        // 2, 1, 3 at indices 0, 1, 2: the list becomes 1, 2, 3, and positions 0,
                        // 1, 2 map to child indices 1, 0, 2, so the child with z 3 is drawn last,
                        // on top.
                        while (insert > 0 && zOrderedChildren.get(insert - 1).getZIndex() > z) {
                            insert--;
                        }
                        zOrderedChildren.add(insert, view);
                    }
                }
                dirty = false;
            }
        }

        if (zOrderedChildren != null) {
            return indexMap.get((View) zOrderedChildren.get(i));
        } else {
            return super.getChildDrawingOrder(childCount, i);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        invalidateOrder();
    }

    /**
     * Every child must implement ZOrderedView, because the sort casts each child to it.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(child instanceof ZOrderedView)) {
            throw new RuntimeException("child 不是 ZOrderedView");
        }
        super.addView(child, index, params);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        invalidateOrder();
    }

    /**
     * Sets dirty so the next drawing pass re-sorts, and requests a redraw only when called on the
     * main thread.
     */
    private void invalidateOrder() {
        dirty = true;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            postInvalidate();
        }
    }
}
