/*
 * Watches the search box of SearchSBActivity and toggles the activity's rlDelete on each edit;
 * onTextChanged is the only callback with a body.
 */
package com.obvetro.socialgram.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the search box holds text.
 */
class SearchSBTextWatcher implements TextWatcher {
    final SearchSBActivity activity;

    SearchSBTextWatcher(SearchSBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.isEmpty treats null and zero-length text alike, so emptying the box hides
        // rlDelete with GONE, which also frees its layout space.
        activity.rlDelete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
