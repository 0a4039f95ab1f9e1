/*
 * Handles a tap on a post in the personal list. It finds the post for the current tab. If that
 * post has a moment id, or no post was found, it opens PostDetailActivity with the tab's whole
 * list placed in WeakCache, plus the seen count and detail URL. A post with no moment id instead
 * has its saved copy read from the database. Depending on the post's state and the saved state, a
 * delete or publish-again menu then appears, handled by PostMenuListener.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.WeakCache;
import com.obvetro.socialgram.widget.MiddleMenuDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class PostItemClickListener implements View.OnClickListener {
    final PersonalFragment.PersonalAdapter owner;

    PostItemClickListener(PersonalFragment.PersonalAdapter personalAdapter) {
        owner = personalAdapter;
    }

    @Override
    public void onClick(View view) {
        DatTimeLine datTimeLine;
        // One is subtracted to turn the adapter position into a list index. For example, position
        // 3 reads list item 2.
        int position = owner.recyclerView.getChildAdapterPosition(view) - 1;
        int i = owner.currentTab;
        // Only tabs 0 to 2 look up a post. Tab 3 and any other tab leave it null, which sends the
        // tap to the detail page.
        switch (i) {
            case 0:
                datTimeLine = (DatTimeLine) owner.publicList.get(position);
                break;
            case 1:
                datTimeLine = (DatTimeLine) owner.publicList.get(position);
                break;
            case 2:
                datTimeLine = (DatTimeLine) owner.privateList.get(position);
                break;
            default:
                datTimeLine = null;
                break;
        }
        // Posts that already have a moment id open the detail page; local ones get a menu
        if (datTimeLine == null || !TextUtils.isEmpty(datTimeLine.getMomentId())) {
            Intent intent = new Intent(owner.fragment.activity, PostDetailActivity.class);
            switch (i) {
                case 0:
                    WeakCache.getInstance().put("DatTimeLine", owner.publicList);
                    intent.putExtra("seenCount", owner.fragment.publicCount);
                    intent.putExtra("IntefaceType", ConnectUtil.momentDetailUrl);
                    break;
                case 1:
                    WeakCache.getInstance().put("DatTimeLine", owner.publicList);
                    intent.putExtra("seenCount", owner.fragment.publicCount);
                    intent.putExtra("IntefaceType", ConnectUtil.momentDetailUrl);
                    break;
                case 2:
                    WeakCache.getInstance().put("DatTimeLine", owner.privateList);
                    intent.putExtra("seenCount", owner.fragment.privateCount);
                    intent.putExtra("IntefaceType", ConnectUtil.privateMomentUrl);
                    break;
                // Tab 3 arrives here with a null post, and the detail page gets the liked list,
                // the collect count and the liked-moments URL.
                case 3:
                    WeakCache.getInstance().put("DatTimeLine", owner.likeList);
                    intent.putExtra("seenCount", owner.fragment.collectCount);
                    intent.putExtra("IntefaceType", ConnectUtil.momentLikedUrl);
                    break;
            }
            intent.putExtra("launch", 0);
            // The index computed above points into the list just placed in WeakCache.
            intent.putExtra("position", position);
            // Started from the fragment, so the result returns to the fragment's onActivityResult
            // under code 0.
            owner.fragment.startActivityForResult(intent, 0);
            owner.fragment.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
            return;
        }
        // The creation time is the key used both to load the saved post here and to delete it from
        // the menu.
        long createTime = datTimeLine.getCreateTime();
        List<Integer> arrayList = new ArrayList<>();
        int state = datTimeLine.getState();
        Serializable loadPost = new DBAdapter(owner.fragment.activity).loadPost(createTime, true);
        // savedState takes the saved handle's own state. A saved IFMoment counts as 11, and no
        // saved copy or any other type counts as 13.
        int savedState;
        if (loadPost != null) {
            if (loadPost instanceof VideoHandle) {
                savedState = ((VideoHandle) loadPost).getState();
            } else if (loadPost instanceof PicHandle) {
                savedState = ((PicHandle) loadPost).getState();
            } else if (loadPost instanceof IFMoment) {
                savedState = 11;
            } else {
                savedState = 13;
            }
        } else {
            savedState = 13;
        }
        // Posts whose line state is 1 or 5 get no menu; these are the states PostMenuListener sets
        // when it publishes again.
        if (!(state == 1 || state == 5)) {
            // Example: a line state of 2 with a saved VideoHandle in state 8 offers delete and
            // publish again; with no saved copy (13), only delete is offered; with a saved state
            // of 3, the list stays empty.
            switch (savedState) {
                case 4:
                case 8:
                case 11:
                case 12:
                    arrayList.add(Integer.valueOf(R.string.middlemenu_delete));
                    arrayList.add(Integer.valueOf(R.string.middlemenu_publish_again));
                    break;
                case 13:
                    arrayList.add(Integer.valueOf(R.string.middlemenu_delete));
                    break;
                default:
                    break;
            }
        }
        // An empty list means the tap does nothing.
        if (arrayList.size() > 0) {
            MiddleMenuDialog middleMenuDialog = new MiddleMenuDialog(arrayList, owner.context);
            // The callback keeps the creation time and this DatTimeLine, so the choice acts on
            // exactly this post.
            middleMenuDialog.setCallback(new PostMenuListener(this, createTime, datTimeLine));
            middleMenuDialog.show();
        }
    }
}
