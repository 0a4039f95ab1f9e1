/*
 * Saves the nearby filter dialog. It reads the stored sex, age bounds and maximum distance. Only
 * when any of the four differs from the dialog's fields does it store all four and broadcast
 * SettingActivity's reload action. The dialog is dismissed in every case.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.ui.SettingActivity;
import com.obvetro.socialgram.utils.PrefManager;

/**
 * Save button listener; persists filter settings and broadcasts an update if anything changed
 */
class FilterSaveClickListener implements View.OnClickListener {
    final FilterDialog dialog;
    private final Context context;

    FilterSaveClickListener(FilterDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int savedSex = PrefManager.getInstance().getInt("sex");
        int savedMinAge = PrefManager.getInstance().getInt("minAge");
        int savedMaxAge = PrefManager.getInstance().getInt("maxAge");
        int savedMaxDistance = PrefManager.getInstance().getInt("maxDistance");

        // All four keys are rewritten together, so changing only maxDistance also re-saves the
        // unchanged sex and age values.
        if (dialog.sex != savedSex || dialog.minAge != savedMinAge
                || dialog.maxAge != savedMaxAge || dialog.maxDistance != savedMaxDistance) {
            PrefManager.getInstance().setInt("sex", dialog.sex);
            PrefManager.getInstance().setInt("minAge", dialog.minAge);
            PrefManager.getInstance().setInt("maxAge", dialog.maxAge);
            PrefManager.getInstance().setInt("maxDistance", dialog.maxDistance);

            // The reload is broadcast only inside the changed branch, so saving an unchanged
            // filter triggers no reload.
            Intent intent = new Intent(SettingActivity.ACTION_RELOAD_NEARBY);
            context.sendBroadcast(intent);
        }

        dialog.dismiss();
    }
}
