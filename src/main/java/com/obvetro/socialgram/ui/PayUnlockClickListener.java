/*
 * Handles the unlock button on a paid post by comparing the post's price with the account's gold
 * bean balance. If the balance covers the price, a confirmation warning leads to
 * PayConfirmListener. Otherwise a not-enough warning leads to GoAccountConfirmListener, which
 * opens the account screen. Nothing happens when no account is loaded or the position is negative.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.WarningDialog;

class PayUnlockClickListener implements View.OnClickListener {
    final PostDetailActivity.TimelineAdapter holder;

    PayUnlockClickListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onClick(View view) {
        DatAccount acc = ConnectUtil.getInstance().loadAccount();
        if (acc != null) {
            int beanCount = acc.getGoldBean();
            int position = holder.getCurrentPosition();
            if (position < 0) {
                return;
            }
            DatTimeLine item = holder.items.get(position);
            // The check is inclusive: a price of 50 with exactly 50 beans takes the confirm path,
            // while 51 with 50 beans takes the not-enough path.
            if (item.getPrice() <= beanCount) {
                String confirm = holder.activity.getString(R.string.warning_pay_to_unlock);
                // Both dialogs share every argument except the message; only the OK callback
                // attached after show() differs.
                WarningDialog warningDialog = new WarningDialog(holder.activity,
                        holder.activity.getString(R.string.warning_hint),
                        confirm, holder.activity.getString(R.string.warning_ok), holder
                        .activity.getString(R.string.warning_cancel),
                        true, true, true, 260, ColorUtils
                        .getProbeLineColor(), true, true);
                warningDialog.show();
                warningDialog.setOkCallback(new PayConfirmListener(this, position, item));
            } else {
                String confirm = holder.activity.getString(R.string.warning_bean_not_enough);
                WarningDialog warningDialog = new WarningDialog(holder.activity,
                        holder.activity.getString(R.string.warning_hint),
                        confirm, holder.activity.getString(R.string.warning_ok), holder
                        .activity.getString(R.string.warning_cancel),
                        true, true, true, 260, ColorUtils
                        .getProbeLineColor(), true, true);
                warningDialog.show();
                warningDialog.setOkCallback(new GoAccountConfirmListener(this));
            }
        }
    }
}
