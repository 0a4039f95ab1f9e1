/*
 * Turns keyboard action id 3 into a programmatic click on ivSearch, reusing that view's click
 * handler; returning false leaves the action unconsumed.
 */
package com.obvetro.socialgram.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchSBEditorListener implements TextView.OnEditorActionListener {
    final SearchSBActivity activity;

    SearchSBEditorListener(SearchSBActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == 3) {
            activity.ivSearch.performClick();
        }
        return false;
    }
}
