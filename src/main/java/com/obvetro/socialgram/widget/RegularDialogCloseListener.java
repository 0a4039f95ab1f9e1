/*
 * Click handler that closes the RegularDialog it was built with, through that class's own dismiss
 * method.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class RegularDialogCloseListener implements View.OnClickListener {
    final RegularDialog dialog;

    RegularDialogCloseListener(RegularDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
