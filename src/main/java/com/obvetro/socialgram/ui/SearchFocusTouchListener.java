/*
 * On any touch, makes the search box focusable and focuses it. The event is consumed, and
 * performClick is called on release since the normal click path does not run.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

class SearchFocusTouchListener implements View.OnTouchListener {
    final PositionActivity activity;

    SearchFocusTouchListener(PositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        activity.searchEdit.setFocusable(true);
        activity.searchEdit.setFocusableInTouchMode(true);
        activity.searchEdit.requestFocus();
        return true;
    }
}
