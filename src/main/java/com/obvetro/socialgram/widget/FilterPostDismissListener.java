/*
 * Click handler that dismisses the FilterPostDialog passed to its constructor, whichever view it
 * is attached to.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

/** Click listener that dismisses the posts-filter dialog */
class FilterPostDismissListener implements View.OnClickListener {
    final FilterPostDialog dialog;

    FilterPostDismissListener(FilterPostDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
