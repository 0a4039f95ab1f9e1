/*
 * Handles a tap on the add-tag row of SportSelectDialog. It closes that dialog and opens an
 * InputDialog that uses the prompt, cancel and ok strings from resources. AddTagConfirmListener
 * and AddTagCancelListener keep a reference back to this listener, and through it they reach the
 * select dialog again.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.view.View;

import com.obvetro.socialgram.R;

class AddTagClickListener implements View.OnClickListener {
    final SportSelectDialog owner;
    private final Context context;

    AddTagClickListener(SportSelectDialog sportSelectDialog, Context context) {
        this.owner = sportSelectDialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Hides the select dialog so only the input dialog is on screen. Both of the input
        // dialog's listeners call show() on it again.
        owner.dismiss();

        String title = context.getString(R.string.input_label_limit);
        String cancel = context.getString(R.string.input_cancel);
        String ok = context.getString(R.string.input_ok);
        InputDialog dialog = new InputDialog(context, title, "", cancel, ok, false);
        dialog.show();
        // Both callbacks are attached after show(). They get this listener, and owner.owner leads
        // them back to the select dialog.
        dialog.setInputListener(new AddTagConfirmListener(this));

        dialog.setDismissListener(new AddTagCancelListener(this));
    }
}
