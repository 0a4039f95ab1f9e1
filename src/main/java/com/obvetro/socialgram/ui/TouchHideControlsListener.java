/*
 * Removes pending message 0 from the activity handler while a finger is down or moving, and
 * schedules it again 2000 ms after the finger lifts. Whatever message 0 triggers therefore waits
 * until two seconds after touching stops, and returning false leaves the touch to other handlers.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchHideControlsListener implements View.OnTouchListener {
    final PostDetailActivity.TimelineAdapter holder;

    TouchHideControlsListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                holder.activity.handler.removeMessages(0);
                break;
            case MotionEvent.ACTION_UP:
                holder.activity.handler.sendEmptyMessageDelayed(0,
                        2000);
                break;
        }
        return false;
    }
}
