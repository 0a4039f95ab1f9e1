/*
 * Click handler that closes the AliDialog passed to its constructor; each view it is attached to
 * dismisses that same dialog when tapped.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/** Click listener that dismisses the AliDialog */
class AliDialogDismissListener2 implements View.OnClickListener {
    final AliDialog dialog;

    AliDialogDismissListener2(AliDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
