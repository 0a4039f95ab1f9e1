/*
 * Turns keyboard action id 3 into a programmatic click on searchButton, so the search runs from
 * the keyboard.
 */
package com.obvetro.socialgram.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchInterestEditorListener implements TextView.OnEditorActionListener {
    final SearchInterestActivity activity;

    SearchInterestEditorListener(SearchInterestActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == 3) {
            activity.searchButton.performClick();
        }
        // Returning false leaves the action unconsumed, so the default handling still happens.
        return false;
    }
}
