/*
 * Opens the post detail screen for the grid item at a fixed position. It puts the adapter's whole
 * timeline list into WeakCache under the key "DatTimeLine", passes the loaded count, detail
 * endpoint and user id as extras, and then starts the activity for a result with a bottom slide
 * transition.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.WeakCache;

class PostItemClickListener2 implements View.OnClickListener {
    private final int position;

    final PostListActivity.PostListAdapter owner;

    PostItemClickListener2(PostListActivity.PostListAdapter owner, int position) {

        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, PostDetailActivity.class);
        // View types 0 and 1 get identical extras; any other type skips the cache and those extras
        // and launches with only launch and position.
        switch (owner.getItemViewType(position)) {
            case 0:
                // The list travels through the cache rather than the intent, so the detail screen
                // must read it back under the same key.
                WeakCache.getInstance().put("DatTimeLine", owner.timelines);
                intent.putExtra("seenCount", owner.activity.loadedCount);
                intent.putExtra("IntefaceType", ConnectUtil.momentDetailUrl);
                intent.putExtra("fid", owner.activity.userId);
                break;
            case 1:
                WeakCache.getInstance().put("DatTimeLine", owner.timelines);
                intent.putExtra("seenCount", owner.activity.loadedCount);
                intent.putExtra("IntefaceType", ConnectUtil.momentDetailUrl);
                intent.putExtra("fid", owner.activity.userId);
                break;
        }
        intent.putExtra("launch", 3);
        intent.putExtra("position", position);
        owner.activity.startActivityForResult(intent, 0);
        // overridePendingTransition has to follow the start call directly to apply to this launch.
        owner.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }
}
