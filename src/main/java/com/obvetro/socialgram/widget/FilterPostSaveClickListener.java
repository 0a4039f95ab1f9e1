/*
 * Handles the posts filter's Save button. It compares the dialog's sex and age bounds with the
 * values stored under the filterPost keys and stores all three if any differ. It then broadcasts
 * one of two RecommendFragment actions and closes the dialog.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.ui.RecommendFragment;
import com.obvetro.socialgram.utils.PrefManager;

/**
 * Save button listener; persists the posts filter and broadcasts either a filter or cancel-filter action
 */
class FilterPostSaveClickListener implements View.OnClickListener {
    final FilterPostDialog dialog;
    private final Context context;

    FilterPostSaveClickListener(FilterPostDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int savedSex = PrefManager.getInstance().getInt("filterPostSex");
        int savedMinAge = PrefManager.getInstance().getInt("filterPostMinAge");
        int savedMaxAge = PrefManager.getInstance().getInt("filterPostMaxAge");

        // Preferences are rewritten only when something changed, but a broadcast is sent on every
        // save either way.
        if (dialog.sex != savedSex || dialog.minAge != savedMinAge || dialog.maxAge != savedMaxAge) {
            PrefManager.getInstance().setInt("filterPostSex", dialog.sex);
            PrefManager.getInstance().setInt("filterPostMinAge", dialog.minAge);
            PrefManager.getInstance().setInt("filterPostMaxAge", dialog.maxAge);
        }

        // 若回到默认值 则认为取消过滤
        if (dialog.sex == 0 && dialog.maxAge == 50 && dialog.minAge == 18) {
            // Example: sex 0 with ages 18 to 50 sends the cancel action. Moving maxAge to 49 with
            // the rest unchanged sends the filter action instead.
            Intent intent = new Intent(RecommendFragment.cancelFilterAction);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(RecommendFragment.filterPostAction);
            context.sendBroadcast(intent);
        }

        // The dialog closes only after the broadcast has been sent.
        dialog.dismiss();
    }
}
