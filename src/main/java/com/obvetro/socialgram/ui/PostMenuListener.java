/*
 * Acts on the choice made in a local post's menu. Delete removes the saved post from the database
 * by its creation time. It then drops the post from the current tab's list, refreshes the
 * fragment's adapter, and sets the tab's empty title once the list is empty. Publish again reloads
 * the saved post, sets the line's state to 1 or 5, and hands the saved object to ShareService. It
 * then sends message 8 to the fragment's handler.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.service.ShareService;
import com.obvetro.socialgram.widget.MiddleMenuDialog;

import java.io.Serializable;

class PostMenuListener implements MiddleMenuDialog.MenuItemCallback {
    final PostItemClickListener owner;
    private final long createTime;
    private final DatTimeLine line;

    PostMenuListener(PostItemClickListener postItemClickListener, long j, DatTimeLine datTimeLine) {
        owner = postItemClickListener;
        createTime = j;
        line = datTimeLine;
    }

    @Override
    public void onItemSelected(int i) {
        switch (i) {
            // The cases are string resource ids, the same ids PostItemClickListener put into the
            // menu.
            case R.string.middlemenu_delete:
                DBAdapter dBAdapter = new DBAdapter(owner.owner.context);
                // The database row is removed before the tab switch, so it goes for every tab,
                // even when the post is missing from the list.
                dBAdapter.deletePost(createTime, true);
                int indexOf;
                switch (owner.owner.currentTab) {
                    case 0:
                        // indexOf gives -1 when the post is not in the list; then nothing is
                        // removed or redrawn, but the empty check still runs.
                        indexOf = owner.owner.publicList.indexOf(line);
                        if (indexOf >= 0) {
                            owner.owner.publicList.remove(indexOf);
                            owner.owner.fragment.adapter.notifyDataSetChanged();
                        }
                        // Tabs 0 and 1 share the public list, and both pass the public empty text
                        // with 0 to setTabTitle.
                        if (owner.owner.publicList.size() <= 0) {
                            owner.owner.setTabTitle(owner.owner.fragment.activity.getString(R.string.include_empty_publish1), 0);
                            return;
                        }
                        return;
                    case 1:
                        indexOf = owner.owner.publicList.indexOf(line);
                        if (indexOf >= 0) {
                            owner.owner.publicList.remove(indexOf);
                            owner.owner.fragment.adapter.notifyDataSetChanged();
                        }
                        if (owner.owner.publicList.size() <= 0) {
                            owner.owner.setTabTitle(owner.owner.fragment.activity.getString(R.string.include_empty_publish1), 0);
                            return;
                        }
                        return;
                    case 2:
                        indexOf = owner.owner.privateList.indexOf(line);
                        if (indexOf >= 0) {
                            owner.owner.privateList.remove(indexOf);
                            owner.owner.fragment.adapter.notifyDataSetChanged();
                        }
                        if (owner.owner.privateList.size() <= 0) {
                            // The private list passes its own empty text with 2.
                            owner.owner.setTabTitle(owner.owner.fragment.activity.getString(R.string.include_empty_private1), 2);
                            return;
                        }
                        return;
                    // Other tabs lose only the database row; no list changes.
                    default:
                        return;
                }
            case R.string.middlemenu_publish_again:
                Serializable loadPost = new DBAdapter(owner.owner.fragment.activity).loadPost(line.getCreateTime(), true);
                // With no saved copy, no service starts and the line state is unchanged, but
                // message 8 is still sent below.
                if (loadPost != null) {
                    Intent intent;
                    if (loadPost instanceof VideoHandle) {
                        intent = new Intent(owner.owner.fragment.activity, ShareService.class);
                        // Videos get state 1, and pictures and moments get 5.
                        // PostItemClickListener shows no menu for either state, so the post cannot
                        // be republished while it holds one.
                        line.setState(1);
                        intent.putExtra("data", loadPost);
                        owner.owner.fragment.activity.startService(intent);
                    } else if (loadPost instanceof PicHandle) {
                        intent = new Intent(owner.owner.fragment.activity, ShareService.class);
                        line.setState(5);
                        intent.putExtra("data", loadPost);
                        owner.owner.fragment.activity.startService(intent);
                    } else if (loadPost instanceof IFMoment) {
                        intent = new Intent(owner.owner.fragment.activity, ShareService.class);
                        line.setState(5);
                        intent.putExtra("data", loadPost);
                        owner.owner.fragment.activity.startService(intent);
                    }
                }
                // Removing any pending message 8 before sending keeps only one queued, so quick
                // repeats do not stack.
                owner.owner.fragment.handler.removeMessages(8);
                owner.owner.fragment.handler.sendEmptyMessage(8);
                return;
            default:
                return;
        }
    }
}
