/*
 * Tracks vertical finger movement over the comment list for the scroll listener. dialog.maxHeight
 * holds the last seen y, or -1 when no gesture is active, and dialog.dimAmount holds the y change
 * of the latest move. That change is positive when the finger moved up. The listener returns
 * false, so the list still handles the touch itself.
 */
package com.obvetro.socialgram.widget;

import android.view.MotionEvent;
import android.view.View;

class CommentDialogScrollTouchListener implements View.OnTouchListener {
    final CommentDialog dialog;

    CommentDialogScrollTouchListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                if (this.dialog.maxHeight == -1.0f) {
                    this.dialog.maxHeight = event.getY();
                    break;
                }
                break;
            case 1:
                this.dialog.maxHeight = -1.0f;
                break;
            case 2:
                float y = event.getY();
                if (this.dialog.maxHeight == -1.0f) {
                    this.dialog.maxHeight = y;
                }
                // For example, a previous y of 300 and a current y of 280 give dimAmount 20, an
                // upward move.
                this.dialog.dimAmount = this.dialog.maxHeight - y;
                this.dialog.maxHeight = y;
                break;
        }
        return false;
    }
}
