/*
 * Lets the user compare before and after by touch: pressing the view clears the GL view's filter,
 * and lifting restores the activity's selected filter.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

class FilterPressTouchListener implements View.OnTouchListener {

    final HandleIMGActivity activity;

    FilterPressTouchListener(HandleIMGActivity handleIMGActivity) {
        this.activity = handleIMGActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Show the original while pressed, the filtered image once released
        switch (event.getAction()) {
            case 0:
                this.activity.glView.setFilterWithConfig(null);
                break;
            case 1:
                this.activity.glView.setFilterWithConfig(this.activity.selectedFilter);
                break;
        }
        // Returning true consumes the whole gesture, so the later up event still reaches this
        // listener.
        return true;
    }
}
