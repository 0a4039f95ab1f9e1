/*
 * Handles the Alipay account dialog. Saving writes the entered values into the activity's account
 * and passes it to ConnectUtil, and dismissing the dialog hides the keyboard.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.AliDialog;

class RevenueAlipayListener implements AliDialog.Listener {
    final RevenueActivity activity;

    RevenueAlipayListener(RevenueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountSaved(String name, String account) {
        // When no account is present, the entered name and account are not applied, and
        // loadAccount is called instead.
        if (activity.account != null) {
            activity.account.setAlipayNickname(name);
            activity.account.setAlipayAccount(account);
            ConnectUtil.getInstance().saveAccount(activity.account);
        } else {
            ConnectUtil.getInstance().loadAccount();
        }
        // refreshData runs after either branch.
        activity.refreshData();
    }

    @Override
    public void onDismiss() {
        AppUtil.hideKeyboard(activity);
    }
}
