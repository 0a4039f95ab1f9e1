/*
 * Dismisses the guide popup on a left swipe. It stores the x where the finger goes down, compares
 * it with the x where the finger lifts, and dismisses and reports the guide only when the finger
 * moved left by at least 50dp. It returns true for every event, so the whole gesture keeps
 * arriving.
 */
package com.obvetro.socialgram.widget;

import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * 引导弹层左划关闭
 */
class GuideSwipeLeftListener implements View.OnTouchListener {

    float downX;
    float upX;
    private final int position;
    GuidePopupManager guidePopupManager;

    GuideSwipeLeftListener(GuidePopupManager guidePopupManager, int position) {
        this.guidePopupManager = guidePopupManager;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                // Example: down at 600px and up at 400px gives 200, enough when 50dp is 200px or
                // less; a rightward or shorter move does nothing.
                if(downX-upX >= DisplayUtils.dpToPx(50)) {
                    if(guidePopupManager.popup != null && guidePopupManager.popup.isShowing()) {
                        guidePopupManager.popup.dismiss();
                        if(guidePopupManager.listener != null) {
                            guidePopupManager.listener.onGuideSelected(position);
                        }
                    }
                }
                break;
        }

        // Returning true on ACTION_DOWN is what makes the later ACTION_UP reach this listener.
        return true;
    }
}
