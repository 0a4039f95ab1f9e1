/*
 * Opens a nearby user's post in PostDetailActivity from a search result. The post list travels
 * through WeakCache under the key DatTimeLine instead of the intent. The intent carries the seen
 * count, the moment-detail URL, position 2, the user id as fid and launch type 6.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.WeakCache;

import java.util.ArrayList;

// 获取附近的动态ID，跳转到动态详情页面
class PostOpenListener implements View.OnClickListener {
    /**
     * The post list and nearby record are fixed when the listener is built for a result row, so
     * each row opens its own data.
     */
    private final ArrayList posts;
    private final RTNearBy nearBy;
    final SearchSBActivity.ResultAdapter holder;

    PostOpenListener(SearchSBActivity.ResultAdapter holder, ArrayList posts, RTNearBy nearBy) {
        this.holder = holder;
        this.posts = posts;
        this.nearBy = nearBy;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.holder.activity, PostDetailActivity.class);
        // The list is put in the cache before startActivity, so it is already there when the
        // detail screen starts.
        WeakCache.getInstance().put("DatTimeLine", this.posts);
        intent.putExtra("seenCount", this.nearBy.getSeenCount());
        intent.putExtra("IntefaceType", ConnectUtil.momentDetailUrl);
        intent.putExtra("position", 2);
        intent.putExtra("fid", this.nearBy.getUserId());
        //启动类型为6
        intent.putExtra("launch", 6);
        this.holder.activity.startActivity(intent);
        this.holder.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }
}
