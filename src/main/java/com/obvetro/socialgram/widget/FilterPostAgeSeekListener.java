/*
 * Keeps a FilterPostDialog's age bounds and label in step with a range seek bar. Each range change
 * reformats the label and stores both ends on the dialog.
 */
package com.obvetro.socialgram.widget;

import android.widget.TextView;

/**
 * Age-range seek-bar listener for the posts filter dialog
 */
class FilterPostAgeSeekListener implements ScopeSeekBar.OnRangeChangedListener {
    final FilterPostDialog dialog;
    private final TextView valueText;

    FilterPostAgeSeekListener(FilterPostDialog dialog, TextView valueText) {
        this.dialog = dialog;
        this.valueText = valueText;
    }

    @Override
    public void onRangeChanged(int minValue, int maxValue, int minAllowed, int maxAllowed) {
        String label = dialog.formatAge(minValue, maxValue, maxAllowed);
        valueText.setText(label);
        // FilterPostSaveClickListener compares these fields with the stored filterPost values, so
        // they must hold the latest bar position when Save is tapped.
        dialog.minAge = minValue;
        dialog.maxAge = maxValue;
    }
}
