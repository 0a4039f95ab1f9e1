/*
 * Click handler for the first of two sex options. It keeps at least one option selected and
 * encodes the pair in the dialog's sex field: 0 for both, 1 for the first only, 2 for the second
 * only.
 */
package com.obvetro.socialgram.widget;

import android.view.View;
import android.widget.TextView;

/**
 * Toggle-button listener for the first sex option
 */
class FilterPostFirstToggleListener implements View.OnClickListener {
    final FilterPostDialog dialog;
    private final TextView optionOne;
    private final TextView optionTwo;

    FilterPostFirstToggleListener(FilterPostDialog dialog, TextView optionOne, TextView optionTwo) {
        this.dialog = dialog;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
    }

    @Override
    public void onClick(View v) {
        // Deselecting only happens while the other option is also selected. Tapping the only
        // selected option changes nothing.
        if (optionOne.isSelected()) {
            if (optionTwo.isSelected()) {
                optionOne.setSelected(false);
                dialog.sex = 2;
            }
        } else {
            optionOne.setSelected(true);
            if (optionTwo.isSelected()) {
                dialog.sex = 0;
            } else {
                dialog.sex = 1;
            }
        }
    }
}
