/*
 * Opens OtherInfoActivity for the user in the tapped nearby row and passes that user's id as
 * "fid".
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.RTNearBy;

class NearbyProfileClickListener implements View.OnClickListener {
    final SearchSBActivity.ResultAdapter adapter;

    NearbyProfileClickListener(SearchSBActivity.ResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Unlike the like and title listeners, this one uses the clicked view's own adapter
        // position, so the view must be the row's item view.
        int index = adapter.recyclerView.getChildAdapterPosition(v);
        RTNearBy nearby = (RTNearBy) adapter.items.get(index);
        long userId = nearby.getUserId();
        Intent intent = new Intent(adapter.activity, OtherInfoActivity.class);
        intent.putExtra("fid", userId);
        adapter.activity.startActivity(intent);
        adapter.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
    }
}
