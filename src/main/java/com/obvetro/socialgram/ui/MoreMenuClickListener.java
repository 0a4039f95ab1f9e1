/*
 * Builds and shows a row's overflow menu, choosing entries by whether the current user owns the
 * post. Posts by others offer browse info, report, pullblack and cancel. The owner gets browse
 * info, an optional privacy toggle, delete and cancel, and special users also get an audit entry.
 * MoreMenuItemListener handles the chosen string resource id and receives the owner id and row
 * position.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.SexPickerPopup;

import java.util.ArrayList;
import java.util.List;

class MoreMenuClickListener implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    MoreMenuClickListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getCurrentPosition();
        if (position != -1) {
            List<Integer> items = new ArrayList<>();
            // Ownership is decided by comparing the stored userId preference with the post's
            // momentUserId.
            long current = PrefManager.getInstance().getLong("userId");
            long owner = holder.items.get(position).getMomentUserId();
            items.add(R.string.sexpopup_browse_info);
            if (current != owner) {
                items.add(R.string.sexpopup_report);
                items.add(R.string.sexpopup_pullblack);
                items.add(R.string.sexpopup_cancel);
            } else {
                // The privacy toggle appears only with launchType 0. momentDetailUrl offers
                // turn-private, privateMomentUrl offers turn-public, and any other interface URL
                // offers neither.
                if (holder.activity.launchType == 0) {
                    if (holder.activity.interfaceType.equals(ConnectUtil.momentDetailUrl)) {
                        items.add(R.string.sexpopup_turn_private);
                    } else {
                        if (holder.activity.interfaceType.equals(ConnectUtil.privateMomentUrl)) {
                            items.add(R.string.sexpopup_turn_public);
                        }
                    }
                }
                items.add(R.string.sexpopup_delete_post);
                items.add(R.string.sexpopup_cancel);
            }
            if (StringUtil.isSpecialUser()) {
                items.add(R.string.sexpopup_audit);
            }
            SexPickerPopup popup = new SexPickerPopup(holder.activity, items);
            popup.show(view);
            popup.setListener(new MoreMenuItemListener(this, owner, position));
        }
    }
}
