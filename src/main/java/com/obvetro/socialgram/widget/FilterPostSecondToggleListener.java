/*
 * Click handler for the second sex option, mirroring the first option's handler with the codes
 * swapped. optionOne is the view this handler toggles: with only it selected, sex becomes 2.
 */
package com.obvetro.socialgram.widget;

import android.view.View;
import android.widget.TextView;

/**
 * Toggle-button listener for the second sex option
 */
class FilterPostSecondToggleListener implements View.OnClickListener {
    final FilterPostDialog dialog;
    private final TextView optionOne;
    private final TextView optionTwo;

    FilterPostSecondToggleListener(FilterPostDialog dialog, TextView optionOne, TextView optionTwo) {
        this.dialog = dialog;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
    }

    @Override
    public void onClick(View v) {
        // If both are selected, deselecting optionOne leaves optionTwo alone, so sex is 1. A lone
        // selected optionOne stays selected.
        if (optionOne.isSelected()) {
            if (optionTwo.isSelected()) {
                optionOne.setSelected(false);
                dialog.sex = 1;
            }
        } else {
            optionOne.setSelected(true);
            if (optionTwo.isSelected()) {
                dialog.sex = 0;
            } else {
                dialog.sex = 2;
            }
        }
    }
}
