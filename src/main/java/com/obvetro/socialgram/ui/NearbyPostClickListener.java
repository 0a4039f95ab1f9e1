/*
 * Opens PostDetailActivity for a nearby result at post position 0 and shares the post list through
 * WeakCache.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.WeakCache;

import java.util.ArrayList;

class NearbyPostClickListener implements View.OnClickListener {
    final SearchSBActivity.ResultAdapter adapter;
    private final ArrayList seenList;
    private final RTNearBy item;

    NearbyPostClickListener(SearchSBActivity.ResultAdapter adapter, ArrayList seenList, RTNearBy item) {
        this.adapter = adapter;
        this.seenList = seenList;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, PostDetailActivity.class);
        // The list goes into WeakCache under "DatTimeLine" before the launch, and only scalar
        // values travel as intent extras.
        WeakCache.getInstance().put("DatTimeLine", seenList);
        intent.putExtra("seenCount", item.getSeenCount());
        intent.putExtra("IntefaceType", ConnectUtil.momentDetailUrl);
        // Position 0 here; NearbyPostIndexClickListener does the same steps but passes 1.
        intent.putExtra("position", 0);
        // The item's user id goes out as "fid" with launch code 6, and the detail screen is
        // started without asking for a result.
        intent.putExtra("fid", item.getUserId());
        intent.putExtra("launch", 6);
        adapter.activity.startActivity(intent);
        adapter.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }
}
