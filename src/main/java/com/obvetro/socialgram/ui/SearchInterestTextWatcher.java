/*
 * Watches the search box of SearchInterestActivity and toggles the activity's clearContainer on
 * each edit; onTextChanged is the only callback with a body.
 */
package com.obvetro.socialgram.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the search box holds text.
 */
class SearchInterestTextWatcher implements TextWatcher {
    final SearchInterestActivity activity;

    SearchInterestTextWatcher(SearchInterestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.isEmpty treats null and zero-length text alike, so deleting the last character
        // hides the container with GONE, which also frees its layout space.
        activity.clearContainer.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
