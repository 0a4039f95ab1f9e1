/*
 * Runs the same reward-layout check on every global layout pass, for example when the keyboard
 * shrinks the visible frame. If the reward area's bottom, measured below the status bar, falls
 * beneath the visible height, the scroll view moves down by the difference.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.obvetro.socialgram.utils.DisplayUtils;

class ShareLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ShareActivity activity;

    ShareLayoutListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onGlobalLayout() {
        if (this.activity.rewardLayout != null) {
            int[] location = new int[2];
            this.activity.rewardLayout.getLocationInWindow(location);
            Rect visibleFrame = new Rect();
            this.activity.rewardLayout.getWindowVisibleDisplayFrame(visibleFrame);
            int height = this.activity.rewardLayout.getHeight();
            int bottom = location[1] + height - DisplayUtils.getStatusBarHeight(this.activity);
            if (bottom > visibleFrame.height()) {
                this.activity.scrollView.scrollTo(0, bottom - visibleFrame.height());
            }
        }

    }

}
