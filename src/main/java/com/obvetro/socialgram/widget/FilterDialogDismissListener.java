/*
 * Click handler that dismisses the FilterDialog passed to its constructor, whichever view it is
 * attached to.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/** Click listener that dismisses the filter dialog */
class FilterDialogDismissListener implements View.OnClickListener {
    final FilterDialog dialog;

    FilterDialogDismissListener(FilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
