package com.obvetro.socialgram.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * When the keyboard pushes the input bar up while a reply is being written, the list scrolls to
 * the comment being answered. Row 0 is the parent comment and row 1 the total row, so item i
 * (i > 0) sits at row i + 1.
 */
class BottomLayoutListener implements View.OnLayoutChangeListener {
    final SubCommActivity activity;
    private final LinearLayout bottomBar;

    BottomLayoutListener(SubCommActivity activity, LinearLayout bottomBar) {
        this.activity = activity;
        this.bottomBar = bottomBar;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom > 0 && bottom < oldBottom && bottomBar.hasFocus() && activity.selectedPosition >= 0) {
            int selected = activity.selectedPosition;
            activity.recyclerView.scrollToPosition(selected == 0 ? 0 : selected + 1);
        }
    }
}
