/*
 * Handles a click on a blacklist row. It looks up the row's user, builds a warning dialog whose
 * title names that user, and attaches two callbacks carrying the user id. The OK callback opens
 * the user's profile, and the cancel callback starts a DetailFetchThread.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatBlackList;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.widget.WarningDialog;

class UnblockClickListener implements View.OnClickListener {
    final BlackListActivity.BlackAdapter holder;

    UnblockClickListener(BlackListActivity.BlackAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.recyclerView.getChildAdapterPosition(v);
        // getChildAdapterPosition returns NO_POSITION (-1) for a view not bound to an item, so
        // such clicks are ignored.
        if (position >= 0) {
            DatBlackList dl = holder.items.get(position);
            long userId = dl.getUserId();
            String nickname = dl.getNickname();
            String title = holder.activity.getString(R.string.warningdialog_blacklist_hint, nickname);
            String message = holder.activity.getString(R.string.warningdialog_blacklist_detail);
            String ok = holder.activity.getString(R.string.warningdialog_blacklist_remove);
            WarningDialog wd = new WarningDialog(holder.activity, holder.activity.getString(R.string.warning_hint), title, message, ok, true, true, true, 260, ColorUtils.getProbeLineColor(), true, true);
            wd.show();
            wd.setOkCallback(new UnblockConfirmListener(this, userId));
            wd.setCancelCallback(new UnblockRequestListener(this, userId));
        }
    }
}
