/*
 * Opens TitleRegularActivity for a profile title, passing the title and level captured when the
 * listener was built, and slides the new screen in from the bottom.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.PrefManager;

class TitleClickListener implements View.OnClickListener {
    final OtherInfoActivity.UiHandler owner;
    private final OtherInfoActivity activity;
    private final String title;
    private final String level;

    TitleClickListener(OtherInfoActivity.UiHandler uiHandler, OtherInfoActivity otherInfoActivity, String str, String str2) {
        owner = uiHandler;
        activity = otherInfoActivity;
        title = str;
        level = str2;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, TitleRegularActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("level", level);
        // Only pass the sex when viewing another user's profile
        if (!(PrefManager.getInstance().getLong("userId") == activity.userInfo.getUserId())) {
            intent.putExtra("sex", activity.userInfo.getSex());
        }
        activity.startActivity(intent);
        // 0 as the exit animation leaves this screen without any animation while the new one
        // slides in.
        activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
    }
}
