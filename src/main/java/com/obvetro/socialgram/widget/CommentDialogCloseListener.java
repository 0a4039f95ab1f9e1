/*
 * Dismisses the comment dialog when the view this listener is attached to is clicked.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class CommentDialogCloseListener implements View.OnClickListener {
    final CommentDialog dialog;

    CommentDialogCloseListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
