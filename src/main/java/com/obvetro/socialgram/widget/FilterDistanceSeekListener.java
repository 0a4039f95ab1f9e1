/*
 * Mirrors a single-ended distance seek bar into a FilterDialog. On each range change it formats
 * the upper value into the label and stores it as the dialog's maxDistance.
 */
package com.obvetro.socialgram.widget;

import android.widget.TextView;

/**
 * Listener that updates the filter dialog's max distance value
 */
class FilterDistanceSeekListener implements ScopeSeekBar.OnRangeChangedListener {
    final FilterDialog dialog;
    private final TextView valueText;

    FilterDistanceSeekListener(FilterDialog dialog, TextView valueText) {
        this.dialog = dialog;
        this.valueText = valueText;
    }

    @Override
    public void onRangeChanged(int minValue, int maxValue, int minAllowed, int maxAllowed) {
        // Only the upper value matters for distance, so minValue and minAllowed are ignored.
        String label = dialog.formatDistance(maxValue, maxAllowed);
        valueText.setText(label);
        dialog.maxDistance = maxValue;
    }
}
