/*
 * Opens PushActivity from a settings row through the adapter's activity and slides the new screen
 * in with the same bottom-in and bottom-out animations as the other settings entries.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

class PushClickListener implements View.OnClickListener {
    final SettingActivity.SettingAdapter holder;

    PushClickListener(SettingActivity.SettingAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.holder.activity, PushActivity.class);
        this.holder.activity.startActivity(intent);
        this.holder.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

}
