/*
 * Opens PostDetailActivity for a tapped search result and hands over the whole result list along
 * with the current search state.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.WeakCache;

class SearchInterestItemClickListener implements View.OnClickListener {
    final SearchInterestActivity.TimeLineAdapter adapter;

    SearchInterestItemClickListener(SearchInterestActivity.TimeLineAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            // The clicked view must be the row's item view, since its adapter position is sent as
            // "position".
            int position = adapter.recyclerView.getChildAdapterPosition(v);
            Intent intent = new Intent(adapter.activity, PostDetailActivity.class);
            // The list itself goes into WeakCache under "DatTimeLine", and the intent carries only
            // the page, keyword, position and hasMore flag.
            WeakCache.getInstance().put("DatTimeLine", adapter.items);
            intent.putExtra("seenCount", adapter.activity.page);
            intent.putExtra("IntefaceType", ConnectUtil.queryMomentsUrl);
            intent.putExtra("keyword", adapter.activity.searchInput.getText().toString());
            intent.putExtra("position", position);
            intent.putExtra("hasMore", adapter.activity.hasMore);
            intent.putExtra("launch", 7);
            // Started for a result with request code 0 and launch code 7; any exception in these
            // steps is caught and ignored.
            adapter.activity.startActivityForResult(intent, 0);
            adapter.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
        } catch (Exception e) {
            // ignore
        }
    }
}
