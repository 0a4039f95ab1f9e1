/*
 * Dismisses the comment dialog when a touch is released at exactly the raw screen y where it was
 * pressed. It returns false, so the event still reaches the view.
 */
package com.obvetro.socialgram.widget;

import android.view.MotionEvent;
import android.view.View;

class CommentDialogTouchDismissListener implements View.OnTouchListener {
    final CommentDialog dialog;
    private float downY;

    CommentDialogTouchDismissListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                this.downY = event.getRawY();
                break;
            case 1:
                // dismiss only on a tap without vertical movement
                if (Math.abs(event.getRawY() - this.downY) == 0.0f) {
                    // Any difference, even down at 500.0 and up at 500.5, skips dismissal.
                    this.dialog.dismiss();
                    break;
                }
                break;
        }
        return false;
    }
}
