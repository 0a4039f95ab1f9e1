/*
 * Asks for confirmation before logging out from a settings row. It shows a WarningDialog built
 * from the warning, ok and cancel strings and hands an OK press on to ExitConfirmListener2.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.widget.WarningDialog;

// 点击退出登录按钮
class ExitClickListener implements View.OnClickListener {
    final SettingActivity.SettingAdapter holder;

    ExitClickListener(SettingActivity.SettingAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        String warning = this.holder.activity.getString(R.string.warning_exit_hint);
        WarningDialog dialog = new WarningDialog(this.holder.activity, this.holder.activity.getString(R.string.warning_hint),
                warning, this.holder.activity.getString(R.string.warning_ok),
                this.holder.activity.getString(R.string.warning_cancel), true, true, true,
                260, ColorUtils.getProbeLineColor(),
                true, true);
        // Only an OK callback is registered, so dismissing the dialog in any other way leaves the
        // user signed in.
        dialog.show();
        dialog.setOkCallback(new ExitConfirmListener2(this));
    }

}
