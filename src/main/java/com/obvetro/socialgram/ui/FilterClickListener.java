/*
 * Handles a tap on a filter list item by posting a FilterApplyTask for that item's position onto
 * the activity's GL view.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class FilterClickListener implements View.OnClickListener {

    final HandleIMGActivity.FilterAdapter adapter;
    private final int position;

    FilterClickListener(HandleIMGActivity.FilterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.glView.post(new FilterApplyTask(this, position));
    }

}
