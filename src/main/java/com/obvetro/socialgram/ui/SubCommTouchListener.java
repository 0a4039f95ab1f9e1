/*
 * Tracks vertical finger movement on the comment list and stores the latest step in dragDistance,
 * which SubCommScrollListener reads to decide whether to load more.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

class SubCommTouchListener implements View.OnTouchListener {

    final SubCommActivity activity;

    SubCommTouchListener(SubCommActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // -1 marks that no touch position has been recorded yet
        switch (event.getAction()) {
            // Actions 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. Other actions leave
            // the fields unchanged.
            case 0:
                if (this.activity.startY == -1.0F) {
                    this.activity.startY = event.getY();
                }
                break;
            case 1:
                this.activity.startY = -1.0F;
                break;
            case 2:
                float y = event.getY();
                if (this.activity.startY == -1.0F) {
                    this.activity.startY = y;
                }

                // The distance is positive when the finger moves up, for example 500 to 480 gives
                // 20. Resetting startY to y makes each move measure only the step since the
                // previous event.
                this.activity.dragDistance = this.activity.startY - y;
                this.activity.startY = y;
            default:

        }

        // Returning false leaves the event to the list, so normal scrolling still happens.
        return false;
    }

}
