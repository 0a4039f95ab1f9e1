/*
 * Opens TitleRegularActivity from the upgrade dialog's link. The title text and level string are
 * passed as the "title" and "level" extras. The new screen enters with filter_bottom_in, and 0
 * means no exit animation is given for the current one.
 */
package com.obvetro.socialgram.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.TitleRegularActivity;

class RegulationClickListener implements View.OnClickListener {
    final UpgradeDialog owner;
    private final Activity activity;
    private final String expText;
    private final String lvStr;

    RegulationClickListener(UpgradeDialog upgradeDialog, Activity activity, String expText, String lvStr) {
        this.owner = upgradeDialog;
        this.activity = activity;
        this.expText = expText;
        this.lvStr = lvStr;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, TitleRegularActivity.class);
        intent.putExtra("title", expText);
        intent.putExtra("level", lvStr);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
    }
}
