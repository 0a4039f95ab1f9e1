/*
 * Scrolls the scale line and the cover list together when the VidHandle asks to scroll, clamping
 * the scroll to 0..maxScroll. It then recomputes the selection from the handles' current
 * positions.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.VidHandle;

class HandleScrollListener implements VidHandle.ScrollListener {

    final VideoLayoutListener parent;
    private final int maxScroll;
    private final int handleWidth;
    private final int totalWidth;

    HandleScrollListener(VideoLayoutListener parent, int maxScrollX, int handleWidth,
                         int totalWidth) {
        this.parent = parent;
        this.maxScroll = maxScrollX;
        this.handleWidth = handleWidth;
        this.totalWidth = totalWidth;
    }

    @Override
    public void onScroll(int dx) {
        // dx is clipped so scrollX stays within 0..maxScroll; for example, scrollX 50, maxScroll
        // 80 and dx 40 give dx 30.
        if ((parent.activity.cutWidget.getVidScaleLine().getScrollX() + dx) < 0) {
            dx = -parent.activity.cutWidget.getVidScaleLine().getScrollX();
        }
        if ((parent.activity.cutWidget.getVidScaleLine().getScrollX() + dx) > maxScroll) {
            dx = maxScroll - parent.activity.cutWidget.getVidScaleLine().getScrollX();
        }
        parent.activity.cutWidget.getVidScaleLine().scrollBy(dx, 0);
        parent.activity.coverList.scrollBy(dx, 0);
        // The left handle's left edge plus handleWidth, and the right handle's left edge, are the
        // same inputs ScaleTouchListener passes to updateSelection.
        float mLeft = parent.activity.cutWidget.getVidHandle().getLefRectF().left;
        float mRight = parent.activity.cutWidget.getVidHandle().getRigRectF().left;
        parent.updateSelection(mLeft + handleWidth, mRight, handleWidth, totalWidth);
    }

}
