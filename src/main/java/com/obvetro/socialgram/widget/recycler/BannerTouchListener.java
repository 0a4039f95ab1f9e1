/*
 * Pauses the banner auto-scroll while a finger is on the pager and restarts it three seconds after
 * the touch ends or is cancelled. It does this by removing message 2 from the adapter's shared
 * handler and, on release, posting it again.
 */
package com.obvetro.socialgram.widget.recycler;

import android.view.MotionEvent;
import android.view.View;

class BannerTouchListener implements View.OnTouchListener {
    final RecommendAdapter adapter;

    BannerTouchListener(RecommendAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                adapter.handler.removeMessages(2);
                break;
            case MotionEvent.ACTION_UP:
                adapter.handler.removeMessages(2);
                adapter.handler.sendEmptyMessageDelayed(2, 3000);
                break;
            case MotionEvent.ACTION_CANCEL:
                adapter.handler.removeMessages(2);
                adapter.handler.sendEmptyMessageDelayed(2, 3000);
                break;
        }
        // Returning false leaves the event unconsumed, so the pager still handles the swipe
        // itself.
        return false;
    }
}
