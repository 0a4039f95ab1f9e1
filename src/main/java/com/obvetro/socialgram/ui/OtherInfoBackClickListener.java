/*
 * Click handler on the profile screen. On the user's own profile it returns to the main screen's
 * third tab and closes this screen. Otherwise it asks the activity to check and send message type
 * 2 with empty text.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

class OtherInfoBackClickListener implements View.OnClickListener {
    final OtherInfoActivity.UiHandler owner;
    private final OtherInfoActivity activity;

    OtherInfoBackClickListener(OtherInfoActivity.UiHandler uiHandler, OtherInfoActivity otherInfoActivity) {
        owner = uiHandler;
        activity = otherInfoActivity;
    }

    @Override
    public void onClick(View view) {
        // On one's own profile, switch the main screen to its third tab instead
        if (activity.targetUserId == activity.myUserId) {
            Intent intent = new Intent(NeonActivity.ACTION_CHANGE_TAB);
            intent.putExtra("tabid", "tab3");
            // The tab change goes out as a broadcast before NeonActivity is started and this
            // screen is closed through onBackPressed.
            activity.sendBroadcast(intent);
            Intent intent2 = new Intent(activity, NeonActivity.class);
            activity.startActivity(intent2);
            activity.overridePendingTransition(0, R.anim.filter_bottom_out);
            activity.onBackPressed();
        } else {
            activity.checkAndSendMessage(2, "");
        }
    }
}
