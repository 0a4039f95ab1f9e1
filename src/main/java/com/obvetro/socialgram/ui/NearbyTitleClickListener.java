/*
 * Opens TitleRegularActivity with the title and level given at construction. The row user's sex is
 * added only when that user is someone else.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.utils.PrefManager;

class NearbyTitleClickListener implements View.OnClickListener {
    final SearchSBActivity.ResultAdapter adapter;
    private final String title;
    private final String level;

    NearbyTitleClickListener(SearchSBActivity.ResultAdapter adapter, String title, String level) {
        this.adapter = adapter;
        this.title = title;
        this.level = level;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, TitleRegularActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("level", level);
        long myId = PrefManager.getInstance().getLong("userId");
        // The clicked view's parent must be the row's item view for getChildAdapterPosition to
        // find the row.
        View parent = (View) v.getParent();
        int index = adapter.recyclerView.getChildAdapterPosition(parent);
        RTNearBy nearby = (RTNearBy) adapter.items.get(index);
        long userId = nearby.getUserId();
        // The row's id is compared with the stored "userId" preference, and a row showing the
        // user's own id gets no "sex" extra.
        if (myId != userId) {
            intent.putExtra("sex", nearby.getSex());
        }
        adapter.activity.startActivity(intent);
        adapter.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
    }
}
