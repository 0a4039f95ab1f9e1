/*
 * Click listener for timeline rows that does nothing when clicked and only keeps a reference to
 * the adapter.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class EmptyClickListener2 implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    EmptyClickListener2(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View v) {

    }
}
