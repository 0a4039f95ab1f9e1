/*
 * Callbacks for item dragging and refresh, and a check for whether dragging is allowed.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

public interface ScrollCallback {
    boolean onItemDrag(View view, int x, int y, int duration, int dy, boolean start);

    void onRefresh();

    boolean isDraggable();
}
