/*
 * Keeps a FilterDialog's age bounds and label in step with a range seek bar. On each range change
 * it formats a new label, shows it, and writes both ends back into the dialog's fields.
 */
package com.obvetro.socialgram.widget;

import android.widget.TextView;

/**
 * Listener that updates the filter dialog's min and max age values
 */
class FilterAgeSeekListener implements ScopeSeekBar.OnRangeChangedListener {
    final FilterDialog dialog;
    private final TextView valueText;

    FilterAgeSeekListener(FilterDialog dialog, TextView valueText) {
        this.dialog = dialog;
        this.valueText = valueText;
    }

    @Override
    public void onRangeChanged(int minValue, int maxValue, int minAllowed, int maxAllowed) {
        String label = dialog.formatAgeRange(minValue, maxValue, maxAllowed);
        valueText.setText(label);
        // FilterSaveClickListener compares these fields with the saved preferences, so they are
        // overwritten on every range change. minAllowed is not used here.
        dialog.minAge = minValue;
        dialog.maxAge = maxValue;
    }
}
