/*
 * Lets the user drag the area behind the cut widget to scroll the time scale and the cover strip
 * together. A down event calls controlPlayback and resets the handle's scaling state. A move
 * scrolls by the change in finger x, clamped to 0..maxScroll, and recomputes the selection. An up
 * or cancel calls controlPlayback again and stores the scroll offset in the VidHandle.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

class ScaleTouchListener implements View.OnTouchListener {

    final VideoLayoutListener parent;
    private final int maxScroll;
    /**
     * lastX is -1 while no drag is in progress; otherwise it holds the x of the previous event.
     */
    private float lastX;
    private final int handleWidth;
    private final int totalWidth;

    ScaleTouchListener(VideoLayoutListener parent, int maxScrollX, int handleWidth,
                       int totalWidth) {
        this.parent = parent;
        maxScroll = maxScrollX;
        this.handleWidth = handleWidth;
        this.totalWidth = totalWidth;
        lastX = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                parent.activity.controlPlayback(true, false);
                parent.activity.cutWidget.getVidHandle().setScaling(false,
                        parent.activity.startRatio);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastX = -1;
                parent.activity.controlPlayback(false, true);
                parent.activity.cutWidget.getVidHandle().setScaleScrollX(
                        parent.activity.cutWidget.getVidScaleLine().getScrollX());
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a preceding down starts the drag here, with the same
                // setup as ACTION_DOWN.
                if (lastX == -1) {
                    lastX = (int) event.getX();
                    parent.activity.controlPlayback(true, false);
                    parent.activity.cutWidget.getVidHandle().setScaling(false,
                            parent.activity.startRatio);
                }
                float newX = event.getX();
                // The finger's leftward movement is the scroll distance; lastX 200 and newX 170
                // give a distance of 30.
                int distance = (int) (lastX - newX);
                if ((parent.activity.cutWidget.getVidScaleLine().getScrollX() + distance)
                        < 0) {
                    distance = -parent.activity.cutWidget.getVidScaleLine().getScrollX();
                }
                // Clamped as in HandleScrollListener, so scrollX never leaves 0..maxScroll and the
                // cover list moves by exactly the same amount.
                if ((parent.activity.cutWidget.getVidScaleLine().getScrollX() + distance)
                        > maxScroll) {
                    distance = maxScroll - parent.activity.cutWidget.getVidScaleLine().getScrollX();
                }
                parent.activity.cutWidget.getVidScaleLine().scrollBy(distance, 0);
                parent.activity.coverList.scrollBy(distance, 0);
                lastX = newX;
                float mLeft = parent.activity.cutWidget.getVidHandle().getLefRectF().left;
                float mRight = parent.activity.cutWidget.getVidHandle().getRigRectF().left;
                parent.updateSelection(mLeft + handleWidth, mRight, handleWidth, totalWidth);
                break;
        }
        return true;
    }

}
