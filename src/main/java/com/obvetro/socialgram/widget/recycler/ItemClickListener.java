/*
 * Opens the post detail screen when a card is tapped. The tapped view's list position becomes an
 * index into the adapter's timeline list. That list goes through the shared weak cache, and paging
 * state and the launching fragment's kind go as intent extras. Any exception is logged instead of
 * propagating.
 */
package com.obvetro.socialgram.widget.recycler;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.LikeFragment;
import com.obvetro.socialgram.ui.PostDetailActivity;
import com.obvetro.socialgram.ui.RecommendFragment;
import com.obvetro.socialgram.utils.WeakCache;

class ItemClickListener implements View.OnClickListener {
    final RecommendAdapter adapter;

    ItemClickListener(RecommendAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            RecyclerView recyclerView = adapter.pullLoadMoreView.getRecyclerView();
            int position = recyclerView.getChildAdapterPosition(v);
            if (adapter.banners != null && adapter.banners.size() > 0) {
                // The banner row takes adapter position 0 when banners exist, so list position 3
                // is timeline index 2.
                position--;
            }
            Intent intent = new Intent(adapter.fragment.getContext(), PostDetailActivity.class);
            WeakCache.getInstance().put("DatTimeLine", adapter.timeLines);
            // Sends the page of the last loaded timeline entry; an empty list throws here and ends
            // in the catch below.
            intent.putExtra("seenCount", adapter.timeLines.get(adapter.timeLines.size() - 1).getPage());
            intent.putExtra("IntefaceType", adapter.interfaceType);
            intent.putExtra("position", position);
            // The launch code is 1 from a LikeFragment and 2 from a RecommendFragment; any other
            // fragment sends neither launch nor hasMore.
            if (adapter.fragment instanceof LikeFragment) {
                intent.putExtra("hasMore", ((LikeFragment) adapter.fragment).getHasMore());
                intent.putExtra("launch", 1);
            } else if (adapter.fragment instanceof RecommendFragment) {
                intent.putExtra("launch", 2);
                intent.putExtra("hasMore", ((RecommendFragment) adapter.fragment).hasMore());
            }
            adapter.fragment.startActivityForResult(intent, 0);
            adapter.fragment.getActivity().overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
        } catch (Exception ex) {
            Log.e("ItemClickListener", "Failed to open post detail", ex);
        }
    }
}
