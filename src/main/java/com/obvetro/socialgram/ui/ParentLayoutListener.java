package com.obvetro.socialgram.ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * Watches the page for the keyboard closing. A visible frame that reaches the screen bottom again
 * after it was shorter means the keyboard went away, so the input hint goes back to the default
 * and the reply mode ends (CommentSendListener treats any other hint as a reply).
 */
class ParentLayoutListener implements View.OnLayoutChangeListener {
    final SubCommActivity activity;
    private final RelativeLayout parent;
    private boolean keyboardShown;

    ParentLayoutListener(SubCommActivity activity, RelativeLayout parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect rect = new Rect();
        parent.getWindowVisibleDisplayFrame(rect);
        if (rect.bottom < DisplayUtils.getScreenHeight()) {
            keyboardShown = true;
        } else if (keyboardShown) {
            keyboardShown = false;
            activity.commentInput.setHint(activity.getString(R.string.postdetail_hint));
        }
    }
}
