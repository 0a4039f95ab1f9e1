/*
 * Dismisses the guide popup on a right swipe of at least 50dp, measured from the x where the
 * finger went down. Unlike the left-swipe listener it checks on ACTION_MOVE as well as ACTION_UP,
 * so the popup can close mid-drag once the distance is reached.
 */
package com.obvetro.socialgram.widget;

import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * 引导弹层右划关闭
 */
class GuideSwipeRightListener implements View.OnTouchListener {

    float downX;
    float upX;
    private final int position;
    GuidePopupManager guidePopupManager;

    GuideSwipeRightListener(GuidePopupManager guidePopupManager, int position) {
        this.guidePopupManager = guidePopupManager;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            // MOVE shares UP's check; after the first dismissal isShowing is false, so later
            // events of the same drag report nothing.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                // Example: down at 100px and current x at 300px gives 200, enough when 50dp is
                // 200px or less.
                if(upX-downX >= DisplayUtils.dpToPx(50)) {
                    if(guidePopupManager.popup != null && guidePopupManager.popup.isShowing()) {
                        guidePopupManager.popup.dismiss();
                        if(guidePopupManager.listener != null) {
                            guidePopupManager.listener.onGuideSelected(position);
                        }
                    }
                }
                break;
        }

        return true;
    }
}
