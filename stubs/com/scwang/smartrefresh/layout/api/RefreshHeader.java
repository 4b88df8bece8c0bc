// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh:SmartRefreshLayout): the header interface, with the drag callback the app overrides.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A pull-to-refresh header: its view and the drag notification (1.1.x five-argument form). */
public interface RefreshHeader {
    View getView();

    /** Called while the header is dragged or moves back; offset is the current header offset in pixels. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);
}
