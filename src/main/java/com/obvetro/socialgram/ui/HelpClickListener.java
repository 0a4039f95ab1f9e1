/*
 * Opens HelpActivity with TYPE 0 from a settings row through the adapter's activity, using the
 * same bottom-in and bottom-out animations as the other settings entries.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

class HelpClickListener implements View.OnClickListener {
    final SettingActivity.SettingAdapter holder;

    HelpClickListener(SettingActivity.SettingAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.holder.activity, HelpActivity.class);
        intent.putExtra("TYPE", 0);
        this.holder.activity.startActivity(intent);
        this.holder.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

}
