/*
 * When the keyboard's Next action fires, scrolls the share screen so the bottom of the reward
 * layout sits just above the visible window area.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obvetro.socialgram.utils.DisplayUtils;

class ShareEditorActionListener implements TextView.OnEditorActionListener {

    final ShareActivity activity;

    ShareEditorActionListener(ShareActivity activity) {
        this.activity = activity;
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 5 = EditorInfo.IME_ACTION_NEXT
        if (actionId == 5 && this.activity.rewardLayout != null) {
            int[] location = new int[2];
            this.activity.rewardLayout.getLocationInWindow(location);
            Rect visibleFrame = new Rect();
            this.activity.rewardLayout.getWindowVisibleDisplayFrame(visibleFrame);
            int height = this.activity.rewardLayout.getHeight();
            // The bottom is measured from below the status bar. For example, a top of 1500, a
            // height of 200 and a 60-pixel status bar give 1640. With a visible height of 1200,
            // the view scrolls to 440.
            int bottom = location[1] + height - DisplayUtils.getStatusBarHeight(this.activity);
            if (bottom > visibleFrame.height()) {
                this.activity.scrollView.scrollTo(0, bottom - visibleFrame.height());
            }
        }

        // Returning false lets the editor's own Next handling, such as moving focus, still run.
        return false;
    }

}
