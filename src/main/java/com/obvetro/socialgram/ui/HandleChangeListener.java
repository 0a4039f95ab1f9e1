/*
 * Receives drag events from the cut range's VidHandle. Range changes update the activity's start
 * and end ratios through VideoLayoutListener.updateSelection. A touch down or up calls
 * controlPlayback and updates the handle's scaling state or stored scroll offset.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.VidHandle;

class HandleChangeListener implements VidHandle.HandleChangeListener {

    final VideoLayoutListener parent;
    private final int handleWidth;
    private final int selectableWidth;

    HandleChangeListener(VideoLayoutListener parent, int handleWidth, int selectableWidth) {
        this.parent = parent;
        this.handleWidth = handleWidth;
        this.selectableWidth = selectableWidth;
    }

    @Override
    public void onRangeChanged(float mLeft, float mRight) {
        // Adding handleWidth to mLeft cancels the subtraction inside updateSelection, so the start
        // ratio uses the raw left value while the right value keeps the subtraction.
        parent.updateSelection(
                handleWidth + mLeft, mRight, handleWidth, selectableWidth);
    }

    @Override
    public void onTouchDown() {
        parent.activity.controlPlayback(true, false);
        parent.activity.cutWidget.getVidHandle().setScaling(false, parent.activity.startRatio);
    }

    @Override
    public void onTouchUp() {
        parent.activity.controlPlayback(false, true);
        // The scale line's current scrollX is handed to the handle so its later range math matches
        // the scrolled position.
        parent.activity.cutWidget.getVidHandle().setScaleScrollX(
                parent.activity.cutWidget.getVidScaleLine().getScrollX());
    }
}
