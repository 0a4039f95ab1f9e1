/*
 * Shows the unfiltered video while a finger is down: ACTION_DOWN posts FilterClearTask and
 * ACTION_UP posts FilterRestoreTask to the player view.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

class FilterTouchListener implements View.OnTouchListener {

    final HandleVideoActivity activity;

    FilterTouchListener(HandleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.videoPlayer.post(new FilterClearTask(this));
                break;
            case MotionEvent.ACTION_UP:
                activity.videoPlayer.post(new FilterRestoreTask(this));
                break;
        }
        // Returning true consumes the gesture, so the matching ACTION_UP also reaches this
        // listener.
        return true;
    }

}
